// Stand-in for a styleable-toast library (not served here): a plain Toast whose text view takes the given
// style (background, text colour and size, padding...).
package toast;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

public class StyledToast extends Toast {
    private StyledToast(Context context) {
        super(context);
    }

    public static StyledToast makeText(Context context, String text, int duration, int styleRes) {
        StyledToast toast = new StyledToast(context);
        TextView view = new TextView(context, null, 0, styleRes);
        view.setText(text);
        toast.setView(view);
        toast.setDuration(duration);
        return toast;
    }
}
