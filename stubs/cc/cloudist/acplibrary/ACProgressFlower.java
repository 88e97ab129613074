// Stand-in for the ACProgress library's ACProgressFlower loading dialog, built by its Builder: a
// spinner over an optional message, built in code.
package cc.cloudist.acplibrary;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ACProgressFlower extends Dialog {
    private ACProgressFlower(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private int spinnerColor = Color.WHITE;
        private float bgAlpha = 0.5f;
        private String message = "";
        private int fadeColor = Color.DKGRAY;

        public Builder(Context context) {
            this.context = context;
        }

        /** Spin direction; the plain spinner turns one way only. */
        public Builder direction(int direction) {
            return this;
        }

        /** Spinner and message colour. */
        public Builder themeColor(int color) {
            spinnerColor = color;
            return this;
        }

        /** How much the screen behind is dimmed, 0 to 1. */
        public Builder bgAlpha(float bgAlpha) {
            this.bgAlpha = bgAlpha;
            return this;
        }

        /** Message under the spinner; none when empty. */
        public Builder text(String message) {
            this.message = message;
            return this;
        }

        /** Colour of the box behind the spinner and message. */
        public Builder fadeColor(int color) {
            fadeColor = color;
            return this;
        }

        public ACProgressFlower build() {
            float density = context.getResources().getDisplayMetrics().density;
            int padding = (int) (16 * density);
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER);
            box.setPadding(padding, padding, padding, padding);
            // Here fadeColor paints the box behind the spinner; in ACProgressFlower it is the
            // colour the flower's petals fade towards.
            box.setBackgroundColor(fadeColor);

            ProgressBar spinner = new ProgressBar(context);
            spinner.setIndeterminate(true);
            spinner.setIndeterminateTintList(ColorStateList.valueOf(spinnerColor));
            box.addView(spinner);

            TextView text = new TextView(context);
            text.setText(message);
            text.setTextColor(spinnerColor);
            text.setGravity(Gravity.CENTER);
            text.setVisibility(message == null || message.isEmpty() ? View.GONE : View.VISIBLE);
            box.addView(text);

            ACProgressFlower dialog = new ACProgressFlower(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(box);
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(bgAlpha);
            return dialog;
        }
    }
}
