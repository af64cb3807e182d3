/*
 * Builds a titled dialog from a base layout with left, right and optional center buttons, plus an
 * empty body container that subclasses fill. The constructors swap empty labels for defaults.
 * onCreate inflates the layout, styles the window and wires every button to one click handler.
 * That handler passes the button and the dialog's id to the registered listeners, and their
 * boolean result decides whether the dialog closes. The center button must be configured before
 * the dialog is first created, because view setup reads it only once. The click listener is read
 * at click time.
 */
package com.ixvato.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvato.drawingtool.view.R;

public class BaseDialog extends Dialog {

  public static int DEFAULT_ID = -1;

  private RelativeLayout mBodyContainer;
  private TextView mBtnLeft;
  private TextView mBtnRight;
  private TextView mBtnCenter;
  private String mTitle;
  private String mLeftButton;
  private String mRightButton;
  private String mCenterButton;
  private int mId = DEFAULT_ID;

  private OnDialogClickListener mListener;
  private OnDialogCenterClickListener mCenterClickListener;

  private Context mContext;

  /**
   * A null or empty title falls back to a notice string, and null or empty labels fall back to the
   * platform cancel and ok strings; the center label has no default.
   */
  public BaseDialog(Context context, String title, String leftButton,
      String rightButton, int id) {
    super(context);
    this.mContext = context;
    if (title == null || title.length() == 0) {
      this.mTitle = context.getString(R.string.jlib_dt_dialog_notice);
    } else {
      this.mTitle = title;
    }
    if (leftButton == null || leftButton.length() == 0) {
      this.mLeftButton = context.getString(android.R.string.cancel);
    } else {
      this.mLeftButton = leftButton;
    }
    if (rightButton == null || rightButton.length() == 0) {
      this.mRightButton = context.getString(android.R.string.ok);
    } else {
      this.mRightButton = rightButton;
    }
    this.mId = id;
  }

  public BaseDialog(Context context) {
    this(context, null, null, null, DEFAULT_ID);
  }

  public BaseDialog(Context context, String title, String leftButton,
      String rightButton) {
    this(context, title, leftButton, rightButton, DEFAULT_ID);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The view is built before super.onCreate because the title-bar request inside it must come
    // before any content is set.
    initailizeView();
    super.onCreate(savedInstanceState);
  }

  private void initailizeView() {
    LayoutInflater inflater = getLayoutInflater();
    final View dialogBaseView = inflater.inflate(R.layout.jlib_dt_dialog_base, null);
    // Removing the title bar has to precede setContentView, or the window rejects the feature
    // request.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    this.setContentView(dialogBaseView);

    // Copies the current attributes so that only the width and the animation style change.
    WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
    wlp.copyFrom(getWindow().getAttributes());
    wlp.width = WindowManager.LayoutParams.FILL_PARENT;
    wlp.windowAnimations = R.style.BaseDialogAnimation;
    getWindow().setAttributes(wlp);

    final RelativeLayout dialogTitle = dialogBaseView
        .findViewById(R.id.dialogTitleContainer);
    final TextView title = dialogBaseView
        .findViewById(R.id.tvDialogTitle);
    title.setText(mTitle);
    // Grow the title container when the title wraps to more than two lines
    title.post(new Runnable() {
      public void run() {
        // This runs after layout, once the line count is known. Half the container's height is
        // taken as one line, so a 100 px container with a 3-line title becomes 50 × 3 = 150 px.
        // The cast requires the container to sit inside a LinearLayout.
        if (title.getLineCount() > 2) {
          int h = dialogTitle.getLayoutParams().height / 2;
          LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) dialogTitle
              .getLayoutParams();
          lp.height = h * title.getLineCount();
          dialogTitle.setLayoutParams(lp);
        }
      }
    });

    // One handler serves all three buttons, and a listener returning true closes the dialog. The
    // left button closes the dialog whatever its listener returns. The right and center buttons
    // leave it open when no listener is set. A click on any other view closes it.
    View.OnClickListener clickListener = new View.OnClickListener() {
      public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvDialogLeftButton) {
          if (mListener != null) {
            if (mListener.onClickLeftButton(BaseDialog.this, mId)) {
              dismiss();
            }
          }
          dismiss();
        } else if (id == R.id.tvDialogRightButton) {
          if (mListener != null) {
            if (mListener.onClickRightButton(BaseDialog.this, mId)) {
              dismiss();
            }
          }
        } else if (id == R.id.tvDialogCenterButton) {
          if (mCenterClickListener != null) {
            if (mCenterClickListener.onClickCenterButton(BaseDialog.this, mId)) {
              dismiss();
            }
          }
        } else {
          dismiss();
        }
      }
    };
    mBtnLeft = dialogBaseView.findViewById(R.id.tvDialogLeftButton);
    mBtnLeft.setText(mLeftButton);
    mBtnLeft.setOnClickListener(clickListener);
    mBtnRight = dialogBaseView.findViewById(R.id.tvDialogRightButton);
    mBtnRight.setText(mRightButton);
    mBtnRight.setOnClickListener(clickListener);
    mBtnCenter = dialogBaseView.findViewById(R.id.tvDialogCenterButton);
    // The center button is shown and labelled only if a center listener was set before creation;
    // later setCenterButton calls don't reach the view.
    if (mCenterClickListener != null) {
      mBtnCenter.setVisibility(View.VISIBLE);
      mBtnCenter.setText(mCenterButton);
    }
    mBtnCenter.setOnClickListener(clickListener);

    mBodyContainer = dialogBaseView.findViewById(R.id.dialogBodyContainer);
  }

  /**
   * Stores the listener and label for view setup; they affect the button only if this is called
   * before the dialog is first created.
   */
  public void setCenterButton(OnDialogCenterClickListener centerClickListener,
      String buttonName) {
    this.mCenterClickListener = centerClickListener;
    this.mCenterButton = buttonName;
  }

  public void setOnDialogClickListener(OnDialogClickListener listener) {
    this.mListener = listener;
  }

  /**
   * This is null until onCreate has run; subclasses add their content here after calling
   * super.onCreate.
   */
  protected RelativeLayout getBodyContainer() {
    return mBodyContainer;
  }

  public String getTitle() {
    return this.mTitle;
  }

  /**
   * Each method returns true to have the dialog dismissed; id is the value given to the
   * constructor, or DEFAULT_ID.
   */
  public interface OnDialogClickListener {
    boolean onClickLeftButton(Dialog dialog, int id);

    boolean onClickRightButton(Dialog dialog, int id);
  }

  public interface OnDialogCenterClickListener {
    boolean onClickCenterButton(Dialog dialog, int id);
  }
}
