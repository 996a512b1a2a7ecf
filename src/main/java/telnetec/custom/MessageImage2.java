package telnetec.custom;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Handles the dialog's positive button by opening a fixed address.
 */
class MessageImage2 implements DialogInterface.OnClickListener {
    //region Fields
    private final Context context;
    //endregion

    MessageImage2(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Context ctx = this.context;

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // BROWSABLE limits matches to activities that accept web links.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse("http://www.sample-site.example"));
        ctx.startActivity(intent);
    }
}
