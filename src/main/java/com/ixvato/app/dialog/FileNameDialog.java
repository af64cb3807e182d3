/*
 * Asks for a file name inside the base dialog's body container, optionally with a folder path row
 * above the name field. Once the base dialog has built its frame in onCreate, a vertical layout is
 * assembled in code. When a path is given, that layout gets a row holding a scrolling path text, a
 * folder icon and a divider line. A single-line name field follows, limited in length and filtered
 * against input made only of path-reserved characters. Tapping the path or the icon hands the
 * shown path to a registered folder listener, which can push a new path back through setFilePath.
 */
package com.ixvato.app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvato.drawingtool.view.R;

import java.util.regex.Pattern;

public class FileNameDialog extends BaseDialog {

  private EditText mEditName;
  private String mFilePath;
  private TextView mTvPath;
  private String mFileName;
  public static int MAX_LENGTH_FILE_NAME = 80;

  private Context mContext;

  // Input made up only of (/,:,?,",<,>,|) is dropped
  public InputFilter filterFileName = new InputFilter() {
    Pattern ps = null;

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
        Spanned dest, int dstart, int dend) {
      ps = Pattern.compile("^[\\/:?\"<>|]+$");
      if (ps.matcher(source).matches()) {
        return "";
      }
      return null;
    }
  };

  private FolderItemSelectedListener mFolderActivityListener;

  /**
   * Interface definition for a callback to be invoked when user click item
   * for choosing the folder.
   */
  public interface FolderItemSelectedListener {
    /**
     * @param folderPath path of the folder.
     */
    void onFolderItemSelected(String folderPath);
  }

  /**
   * Register a callback to be invoked when user click item list of folders for
   * choosing the folder
   * 
   * @param listener
   *          the callback that will be run
   */
  public void setOnFolderItemSelectedListener(
      FolderItemSelectedListener listener) {
    this.mFolderActivityListener = listener;
  }

  /**
   * Uses the file-name string as the title and leaves the buttons on their default labels.
   */
  public FileNameDialog(Context context, String filePath, String fileName) {
    this(context, context.getString(R.string.jlib_dt_file_name), null, null, filePath, fileName);
  }

  public FileNameDialog(Context context, String title, String filePath,
      String fileName) {
    this(context, title, null, null, filePath, fileName);
  }

  /**
   * The path and name are only stored here; the views that show them are built in onCreate.
   */
  public FileNameDialog(Context context, String title, String leftButton,
      String rightButton, String filePath, String fileName) {
    super(context, title, leftButton, rightButton, BaseDialog.DEFAULT_ID);
    this.mContext = context;
    this.mFilePath = filePath;
    this.mFileName = fileName;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // super.onCreate must run first so that the body container exists. Each class calls its own
    // private initailizeView, since private methods are not overridden.
    super.onCreate(savedInstanceState);
    initailizeView();
  }

  private void initailizeView() {
    LinearLayout rll = new LinearLayout(mContext);
    rll.setOrientation(LinearLayout.VERTICAL);
    // These shared params give full width, wrapped height and a 1 px top margin; the path views
    // copy them before changing their sizes.
    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.FILL_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    llp.topMargin = 1;
    rll.setLayoutParams(llp);

    // A null path leaves out the whole path row, so mTvPath stays null.
    if (mFilePath != null) {
      // A path outside the external storage root is replaced by the root itself, so "/data/x"
      // becomes the storage directory path.
      if (!mFilePath.startsWith(Environment.getExternalStorageDirectory()
          .getAbsolutePath())) {
        mFilePath = Environment.getExternalStorageDirectory().getAbsolutePath();
      }

      // folder image size
      int folderImageSize = (int) TypedValue.applyDimension(
          TypedValue.COMPLEX_UNIT_DIP, 35,
          getContext().getResources().getDisplayMetrics());

      // layout container path
      RelativeLayout rlp = new RelativeLayout(mContext);
      // The row is as tall as the folder icon, 35 dp, which is 70 px at a density of 2.0.
      RelativeLayout.LayoutParams rlpp = new RelativeLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, folderImageSize);
      rlp.setLayoutParams(rlpp);

      // folder path
      mTvPath = new TextView(mContext);
      mTvPath.setText(mFilePath);
      mTvPath.setTextSize(16f);
      mTvPath.setSingleLine(true);
      mTvPath.setEllipsize(TextUtils.TruncateAt.MARQUEE);
      // Marquee scrolling of a long path runs only while the view is selected.
      mTvPath.setSelected(true);
      mTvPath.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // Reads back the shown text, which setFilePath may have changed, before handing it to
          // the listener.
          mFilePath = mTvPath.getText().toString();
          if (mFolderActivityListener != null) {
            mFolderActivityListener.onFolderItemSelected(mFilePath);
          }
        }
      });

      RelativeLayout.LayoutParams tvPathParams = new RelativeLayout.LayoutParams(
          llp);
      tvPathParams.leftMargin = 20;
      // Keeps the text clear of the icon and its 20 px margin; with a 70 px icon the margin is 90
      // px.
      tvPathParams.rightMargin = folderImageSize + 20;
      tvPathParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      tvPathParams.addRule(RelativeLayout.CENTER_VERTICAL);
      mTvPath.setLayoutParams(tvPathParams);

      // folder button
      ImageView ivFolder = new ImageView(mContext);
      ivFolder.setImageResource(R.drawable.jlib_dt_icon_folder_selector);
      ivFolder.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          mFilePath = mTvPath.getText().toString();
          if (mFolderActivityListener != null) {
            mFolderActivityListener.onFolderItemSelected(mFilePath);
          }
        }
      });
      RelativeLayout.LayoutParams ivFolderParams = new RelativeLayout.LayoutParams(
          llp);
      ivFolderParams.width = folderImageSize;
      ivFolderParams.height = folderImageSize;
      ivFolderParams.rightMargin = 20;
      ivFolderParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      ivFolderParams.addRule(RelativeLayout.CENTER_VERTICAL);
      ivFolder.setLayoutParams(ivFolderParams);

      // line
      View v = new View(mContext);
      v.setBackgroundColor(Color.parseColor("#828282"));
      RelativeLayout.LayoutParams vp = new RelativeLayout.LayoutParams(llp);
      vp.height = 1;
      vp.leftMargin = 20;
      vp.rightMargin = 20;
      vp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      v.setLayoutParams(vp);
      // The divider is added first, so this 1 px line along the bottom draws beneath the text and
      // the icon.
      rlp.addView(v);

      // add view parent
      rlp.addView(mTvPath);
      rlp.addView(ivFolder);
      rll.addView(rlp);
    }

    // A null name becomes empty so that the text and the cursor position below have a value to
    // use.
    if (mFileName == null) {
      mFileName = "";
    }
    mEditName = new EditText(mContext);
    mEditName.setLayoutParams(llp);
    mEditName.setSingleLine();
    mEditName.setText(mFileName);
    // Places the cursor after the preset name.
    mEditName.setSelection(mFileName.length());
    mEditName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(
        R.dimen.jlib_dt_edit_text_size));
    // The filters are installed after the preset text, so they act on later edits. The length
    // filter cuts input that would pass 80 characters, and the name filter then checks what is
    // left.
    InputFilter[] filters = new InputFilter[] {
        new InputFilter.LengthFilter(MAX_LENGTH_FILE_NAME), filterFileName };
    mEditName.setFilters(filters);
    // The hint reads as the file-name label followed by the limit message, formatted with the
    // value 80.
    String messageLimit = mContext.getString(R.string.jlib_dt_limited_characters,
        MAX_LENGTH_FILE_NAME);
    String hintText = mContext.getString(R.string.jlib_dt_file_name) + " (" + messageLimit + ")";
    mEditName.setHint(hintText);
    rll.addView(mEditName);
    getBodyContainer().addView(rll);
    // Keeps the soft keyboard shown and resizes the window for it.
    getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
  }

  /**
   * Needs onCreate to have run with a non-null path, since mTvPath is built only then.
   */
  public String getFilePath() {
    return mTvPath.getText().toString();
  }

  public void setFilePath(String filePath) {
    this.mTvPath.setText(filePath);
  }

  /**
   * Valid only after onCreate; returns the text as typed, without trimming.
   */
  public String getFileName() {
    return mEditName.getText().toString();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Reapplies the soft input mode on every focus change so the keyboard stays requested.
    getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
  }
}
