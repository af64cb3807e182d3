/*
 * Wraps FileNameDialog in a fragment. newInstance stores a title and full path in the arguments.
 * onCreateDialog splits that path into a folder and a base name without extension, then builds the
 * dialog with the listeners. Listeners come from setListener and are not saved in arguments.
 * setFilePath updates the live dialog and does nothing if no dialog exists.
 */
package com.ixvato.documentmate.app.fragment;

import android.app.Dialog;
import android.os.Bundle;

import com.ixvato.app.dialog.BaseDialog;
import com.ixvato.app.dialog.FileNameDialog;
import com.ixvato.fileutils.FileUtils;

public class FileNameDialogFragment extends DialogFragmentBase {

    static final String KEY_TITLE = "title";
    static final String KEY_FULL_PATH = "fullPath";

    private BaseDialog.OnDialogClickListener mDialogClickListener;
    private FileNameDialog.FolderItemSelectedListener mFolderActivityListener;

    /**
     * Simple Fragment factory method
     *
     * @return A new instance of fragment FileNameDialogFragment.
     */
    public static FileNameDialogFragment newInstance(String title, String fullPath) {
        FileNameDialogFragment f = new FileNameDialogFragment();

        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_FULL_PATH, fullPath);

        f.setArguments(args);
        return f;
    }

    /**
     * Must be called before onCreateDialog runs, since the listeners are read only there.
     */
    public void setListener(FileNameDialog.FolderItemSelectedListener folderSelectlistener, BaseDialog.OnDialogClickListener dialogClickListener) {
        mFolderActivityListener = folderSelectlistener;
        mDialogClickListener = dialogClickListener;
    }

    public void setFilePath(String path) {
        FileNameDialog dialog = (FileNameDialog) getDialog();
        if (dialog != null) {
            dialog.setFilePath(path);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FileNameDialog dialog;
        String title = getArguments().getString(KEY_TITLE);
        String fullPath = getArguments().getString(KEY_FULL_PATH);
        // For example, "/sdcard/a/report.doc" would be split into its folder and the name
        // "report".
        String path = FileUtils.getFolderPath(fullPath);
        String name = FileUtils.getFileNameWithOutExtension(fullPath);

        dialog = new FileNameDialog(getActivity(), title, path, name);
        dialog.setOnFolderItemSelectedListener(mFolderActivityListener);
        dialog.setOnDialogClickListener(mDialogClickListener);
        return dialog;
    }
}
