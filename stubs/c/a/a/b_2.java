// Stand-in for a progress-dialog library's dialog (b_2, built by b_2.c_2, under the obfuscated
// names the caller uses): a spinner over an optional message, built in code.
package c.a.a;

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

public class b_2 extends Dialog {
    private b_2(Context context) {
        super(context);
    }

    public static class c_2 {
        private final Context context;
        private int sizeDp = 48;
        private int spinnerColor = Color.WHITE;
        private float dimAmount = 0.5f;
        private String message = "";
        private int backgroundColor = Color.DKGRAY;

        public c_2(Context context) {
            this.context = context;
        }

        /** Spinner size in dp. */
        public c_2 w(int sizeDp) {
            this.sizeDp = sizeDp;
            return this;
        }

        /** Spinner and message colour. */
        public c_2 z(int color) {
            spinnerColor = color;
            return this;
        }

        /** How much the screen behind is dimmed, 0 to 1. */
        public c_2 u(float dimAmount) {
            this.dimAmount = dimAmount;
            return this;
        }

        /** Message under the spinner; none when empty. */
        public c_2 y(String message) {
            this.message = message;
            return this;
        }

        /** Background colour of the box. */
        public c_2 x(int color) {
            backgroundColor = color;
            return this;
        }

        public b_2 v() {
            float density = context.getResources().getDisplayMetrics().density;
            int padding = (int) (16 * density);
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER);
            box.setPadding(padding, padding, padding, padding);
            box.setBackgroundColor(backgroundColor);

            ProgressBar spinner = new ProgressBar(context);
            spinner.setIndeterminate(true);
            spinner.setIndeterminateTintList(ColorStateList.valueOf(spinnerColor));
            int size = (int) (sizeDp * density);
            box.addView(spinner, new LinearLayout.LayoutParams(size, size));

            TextView text = new TextView(context);
            text.setText(message);
            text.setTextColor(spinnerColor);
            text.setGravity(Gravity.CENTER);
            text.setVisibility(message == null || message.isEmpty() ? View.GONE : View.VISIBLE);
            box.addView(text);

            b_2 dialog = new b_2(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(box);
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(dimAmount);
            return dialog;
        }
    }
}
