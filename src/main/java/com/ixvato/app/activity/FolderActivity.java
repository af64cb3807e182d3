/*
 * Lets the user browse folders under external storage and return one folder's path. The starting
 * path comes from the PATH extra and is held in mPath. The root icon, the parent label and each
 * folder icon change mPath and call setDir, which rebuilds the whole folder grid. The OK item
 * returns mPath with REQ_FOLDER as the result code.
 */
package com.ixvato.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvato.app.activitybase.FragmentActivityBase;
import com.ixvato.drawingtool.view.R;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FolderActivity extends FragmentActivityBase {

	/**
	 * Passed to setResult as the result code instead of RESULT_OK.
	 */
	public static final int REQ_FOLDER = 21;
	public static final String PATH = "path";

	private String mPath;

	protected ImageView ivRoot;
	protected TextView tvParentDir;
	protected TextView tvDir;
	protected LinearLayout llFolderList;
	/**
	 * Protected, so a subclass can change the icon and text color that setDir uses for each cell.
	 */
	protected int mFolderDrawableResource = R.drawable.jlib_dt_icon_folder_selector;
	protected int mFolderTextColorResources = R.color.jlib_dt_dark_gray;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jlib_dt_activity_folder);
		
		initializeActionBar(getResources().getString(R.string.jlib_dt_folder), R.drawable.jlib_dt_bar_folder_selector);
		
		initializeView(savedInstanceState);
	}

	/**
	 * view 초기 설정 함수
	 * @param savedInstanceState
	 */
	private void initializeView(Bundle savedInstanceState) {
		// The PATH extra sets the first folder shown. From then on, mPath alone decides what
		// setDir shows.
		mPath = getIntent().getExtras().getString(PATH);

		ivRoot = findViewById(R.id.root);
		tvParentDir = findViewById(R.id.parent_dir);
		tvDir = findViewById(R.id.dir);
		llFolderList = findViewById(R.id.folder_list);

		ivRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing when the storage root is already shown.
				if (!mPath.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
					mPath = Environment.getExternalStorageDirectory().getAbsolutePath();
					setDir();
				}
			}
		});

		tvParentDir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves up one level, but not from the storage root.
				if (!mPath.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
					File cur = new File(mPath);
					mPath = cur.getParent();
					setDir();
				}
			}
		});
		setDir();
	}

	/**
	 * 폴더 표시를 위한 함수
	 */
	private void setDir() {
		llFolderList.removeAllViews();
		File root = new File(mPath);
		// listFiles returns null for a path that is not a readable directory. In that case the
		// labels are still set and the grid stays empty.
		File[] files = root.listFiles();

		// At the root, the dir label is cleared and the root's own name goes in the parent label.
		if (mPath.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
			tvDir.setText("");
			tvParentDir.setText(root.getName());
		} else {
			tvDir.setText(root.getName());
			tvParentDir.setText(root.getParentFile().getName());
		}

		if (files != null) {
			ArrayList<File> fileList = new ArrayList<File>();
			for (File file : files) {
				// Only directories are listed, and names starting with a dot are skipped.
				if (file.isDirectory() && !file.getName().startsWith(".")) 
					fileList.add(file);
			}

			Comparator<File> comparator = new Comparator<File>() {
				// Collator orders names by the default locale rather than by raw character codes.
				private final Collator mCollator = Collator.getInstance();

				@Override
				public int compare(File lhs, File rhs) {
					return mCollator.compare(lhs.getName(), rhs.getName());
				}
			};
			Collections.sort(fileList, comparator);
			// Each row holds four cells. When i is a multiple of 4, a new row with four empty
			// cells is made. With 6 folders, for example, row two fills cells 0 and 1, and the two
			// empty cells keep the column widths equal.
			final int columnNumber = 4;
			ArrayList<RelativeLayout> folderList = new ArrayList<RelativeLayout>();
			for (int i = 0; i < fileList.size(); i++) {
				if (i % columnNumber == 0) {
					folderList.clear();
					LinearLayout lineLayout = new LinearLayout(getApplicationContext());
					for (int j = 0; j < columnNumber; j++) {
						RelativeLayout layout = new RelativeLayout(getApplicationContext());
						layout.setPadding(0, 5, 0, 0);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						// Equal weights give the four cells equal widths.
						params.weight = 1.0f;
						layout.setLayoutParams(params);
						lineLayout.addView(layout);
						folderList.add(layout);
					}
					llFolderList.addView(lineLayout);
				}
				ImageView folder = new ImageView(getApplicationContext());
				folder.setImageResource(mFolderDrawableResource);
				RelativeLayout.LayoutParams folderParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				folderParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				folder.setLayoutParams(folderParams);
				// The path is copied into a final local on each pass, so each icon opens its own
				// folder.
				final String tempPath = fileList.get(i).getPath();
				folder.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mPath = tempPath;
						setDir();
					}
				});

				TextView path = new TextView(getApplicationContext());
				path.setText(fileList.get(i).getName());
				path.setTextColor(getResources().getColor(mFolderTextColorResources));
				path.setSingleLine();
				path.setEllipsize(TextUtils.TruncateAt.END);
				RelativeLayout.LayoutParams pathParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				pathParams.setMargins(5, 0, 5, 0);
				pathParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				pathParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				path.setLayoutParams(pathParams);

				// i % 4 picks the cell within the current row, e.g. folder 5 goes into cell 1 of
				// row two.
				folderList.get(i % columnNumber).addView(folder);
				folderList.get(i % columnNumber).addView(path);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getItemId() == R.id.ok) {
			// Only OK returns a path. Home closes without setting a result.
			setResult(REQ_FOLDER, new Intent().putExtra(PATH, mPath));
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.jlib_dt_activity_document_view, menu);
		return true;
	}

	@Override
	protected void saveOrLoadProperties(boolean bSave, Bundle sessionData) {
		
	}

}
