package callback;

import android.view.View;

/**
 * The click listener that generated bindings install on their views: it hands each click to the
 * binding together with the id of the view's listener, so one binding method serves all of them.
 */
public final class BindingClickListener implements View.OnClickListener {
  final ClickListener mListener;

  final int mSourceId;

  public BindingClickListener(ClickListener listener, int sourceId) {
    mListener = listener;
    mSourceId = sourceId;
  }

  @Override
  public void onClick(View callbackArg_0) {
    mListener.onClick(mSourceId, callbackArg_0);
  }

  public interface ClickListener {
    void onClick(int sourceId, View callbackArg_0);
  }
}
