/*
 * Shows a dialog that cannot be cancelled, with a black background and an image decoded from the
 * app asset "resources.bin". Its positive button opens a fixed web address in a browser, and a
 * second "Close" button dismisses it. Start hands off through Start2 and Start3 to the method that
 * builds the dialog, passing the caller's Context the whole way.
 */
package telnetec.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;

public class MessageImage {
    public static void Start(Context context){
        Start2(context);
    }

    public static void Start2(Context context){
        Start3(context);
    }

    public static void Start3(Context context){

        TelnetecCustomMessageImage(context);
    }

    public static void TelnetecCustomMessageImage(Context context){
        RelativeLayout relativeLayout = new RelativeLayout(context);

        ImageView imageView = new ImageView(context);
        try {
            // If the asset cannot be opened, the stack trace is printed and the dialog still
            // shows, with an empty image view.
            java.io.InputStream ims = context.getAssets().open("resources.bin");

            Drawable d = Drawable.createFromStream(ims, null);
            imageView.setImageDrawable(d);
            ims.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The image fills the dialog's width and takes its height from the decoded drawable.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, // Ancho
                ViewGroup.LayoutParams.WRAP_CONTENT  // Alto
        );
        imageView.setLayoutParams(params);
        relativeLayout.addView(imageView);
        relativeLayout.setBackgroundColor(Color.parseColor("#000000"));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog alertDialog = builder.create();
        alertDialog.setView(relativeLayout);
        // Back presses and taps outside do not dismiss it, so the two buttons are the only way to
        // close it.
        alertDialog.setCancelable(false);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"Visit Site", new VisitSiteListener(context));
        // A null listener just dismisses the dialog.
        alertDialog.setButton2("Close", (DialogInterface.OnClickListener) null);
        alertDialog.show();
    }

    /**
     * Keeps the Context passed to the dialog so it can start the browser activity when tapped.
     */
    private static class VisitSiteListener implements DialogInterface.OnClickListener {
        //region Fields
        private final Context context;
        //endregion

        VisitSiteListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse("http://www.sample-site.example"));
            context.startActivity(intent);
        }
    }
}
