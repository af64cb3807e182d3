/*
 * Displays the name, folder, size and modification time of the document whose path is passed to
 * newInstance. onCreateView inflates the layout and binds the text views. onActivityCreated runs
 * after it, reads the path from the arguments, and fills the views using java.io.File and
 * FileUtils formatting; OK dismisses the dialog.
 */
package com.ixvato.documentmate.app.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvato.documentmate.R;
import com.ixvato.fileutils.FileUtils;

import java.io.File;

public class InfoDialogFragment extends DialogFragment implements
View.OnClickListener {
	
	public static final String EXTRA_DOCUMENT_PATH = "document_path";
	

	protected TextView mInfoFileName;
	protected TextView mInfoFilePath;
	protected TextView mInfoFileSize;
	protected TextView mInfoFileMtime;
	protected String path;
	protected String mDocumentPath;

	public static InfoDialogFragment newInstance(String mpath ) {
		InfoDialogFragment f = new InfoDialogFragment();

		Bundle args = new Bundle();
		args.putString(EXTRA_DOCUMENT_PATH, mpath);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mDocumentPath = getArguments().getString(EXTRA_DOCUMENT_PATH);
		// The path must be non-null. For a file that does not exist, length() and lastModified()
		// return 0, and those zeros are what get formatted.
		File file = new File(mDocumentPath);
		
		String fileName = file.getName();
		mInfoFileName.setText(fileName);
		
		String filePath = FileUtils.getFolderPath( mDocumentPath );
		mInfoFilePath.setText(filePath);
		
		String fileSize = FileUtils.getSizeString( file.length() );
		mInfoFileSize.setText(fileSize);
		
		String fileMtime = FileUtils.getDateString( getActivity(), file.lastModified() );

		mInfoFileMtime.setText(fileMtime);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_AppCompat_Dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dm_document_info_dialog, container,
				false);
		// OK is the only view given this listener, and any click it gets dismisses the dialog.
		v.findViewById(R.id.ok).setOnClickListener(this);
		mInfoFileName = v.findViewById(R.id.info_file_name);
		mInfoFilePath = v.findViewById(R.id.info_file_path);
		mInfoFileSize = v.findViewById(R.id.info_file_size);
		mInfoFileMtime = v.findViewById(R.id.info_file_mtime);
		
		return v;
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
