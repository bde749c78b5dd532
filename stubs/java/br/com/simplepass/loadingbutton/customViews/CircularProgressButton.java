// Stand-in for the loading button library's CircularProgressButton: while busy it is disabled and shows "…".
package br.com.simplepass.loadingbutton.customViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class CircularProgressButton extends AppCompatButton {

    // Takes the place of the Kotlin function the real revertAnimation takes.
    public interface OnAnimationEnd {
        Object invoke();
    }

    private CharSequence idleText;

    public CircularProgressButton(Context context) {
        super(context);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnimation() {
        idleText = getText();
        setEnabled(false);
        setText("…");
    }

    public void revertAnimation(OnAnimationEnd onAnimationEnd) {
        setEnabled(true);
        setText(idleText);
        // Runs the callback at once, whereas the library calls it when its revert animation ends.
        onAnimationEnd.invoke();
    }
}
