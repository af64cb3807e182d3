/*
 * Finds document files on external storage and lists them sorted by folder, then by name. onResume
 * and changeFilter call refreshList, which cancels any running MyAsyncTask and starts a new one.
 * From Honeycomb on, the task queries MediaStore; on older versions it walks the folder tree.
 * Either way it keeps only the category stored through DocumentType. Every 30 matches it posts a
 * sorted copy to the main thread through a Handler, and onPostExecute posts the complete list. The
 * listener supplies the row selector, receives clicks, and is told when loading continues or ends.
 */
package com.ixvato.app.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvato.drawingtool.view.R;
import com.ixvato.types.DocumentType;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class DocumentFragment extends ListFragment
{
    /**
     * The task now loading. refreshList cancels it before replacing it, and onPause cancels and
     * clears it.
     */
    protected AsyncTask<Void, Integer, Void> mFileListAsyncTask;

    /**
     * Root of external storage, resolved once when the class loads. Only the pre-Honeycomb folder
     * walk starts from it.
     */
    private static final String PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    
    /**
     * First visible row, or -1 when unknown. onSaveInstanceState stores it under "mTopIndex",
     * onCreateView restores it, and any scroll resets it to -1.
     */
    protected int mTopIndex = -1;
    
    /**
     * MyRunnable shows this view when a posted list is empty and hides it otherwise.
     */
    private View document_empty;
    
    private DocumentListAdapter mListAdapter;

    private ProgressDialog mProgressDialog;
    
    private DocumentFragmentListener mListener;
    
    /**
     * 생성 함수
     * 
     * @return
     */
    public static DocumentFragment newInstance()
    {
        DocumentFragment f = new DocumentFragment();
        // The bundle starts empty, so the "document_selected" read in onPostExecute falls back to
        // -1 unless a caller adds it.
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }
    
    /**
     * 메세지를 받을 리스너를 설정한다.
     * 
     * @param l
     *            메세지 받을 리스너
     */
    public void setOnDocumentFragmentListener(DocumentFragmentListener l)
    {
        mListener = l;
    }
    
    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.jlib_dt_view_document_list, container, false);
        document_empty = v.findViewById(R.id.document_empty);
        // Built here, but each task's onPreExecute shows it and the first list that task posts
        // dismisses it.
        mProgressDialog = new ProgressDialog(getActivity());
        // The selector is asked for only if a listener was set before the view was created.
        // Setting one later does not change the selector.
        if (mListener != null)
        {
            // 파일리스트 설정
            Drawable selector = mListener.onGetListSelector();
            if (selector != null)
                ((ListView) v.findViewById(android.R.id.list)).setSelector(selector);
        }
        
        if (savedInstanceState != null)
        {
            mTopIndex = savedInstanceState.getInt("mTopIndex");
        }
        
        return v;
    }
    
    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // The adapter exists before any task runs, because refreshList is first called from
        // onResume. changeFilter swaps in a fresh adapter.
        mListAdapter = new DocumentListAdapter(getActivity());
        getListView().setAdapter(mListAdapter);
        getListView().setOnScrollListener(new AbsListView.OnScrollListener()
        {
            /*
             * (non-Javadoc)
             * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
             */
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }
            
            /*
             * (non-Javadoc)
             * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
             */
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Any scroll makes the remembered position stale, so it is dropped.
                // onSaveInstanceState reads it again from the list.
                mTopIndex = -1;
            }
            
        });
        
        super.onActivityCreated(savedInstanceState);
    }
    
    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        mTopIndex = getListView().getFirstVisiblePosition();
        outState.putInt("mTopIndex", mTopIndex);
        super.onSaveInstanceState(outState);
    }
    
    /**
     * 문서 필터 변경 (문서 카테고리)
     */
    public void changeFilter()
    {
        // A fresh adapter clears the old category's rows at once, before the new task posts any.
        mListAdapter = new DocumentListAdapter(getActivity());
        getListView().setAdapter(mListAdapter);
        refreshList();
    }
    
    protected void refreshList()
    {
        // Only one task loads at a time. A cancelled task's pending snapshot is removed, and its
        // MyRunnable returns without touching the list.
        if (mFileListAsyncTask != null)
        {
            mFileListAsyncTask.cancel(true);
        }
        mFileListAsyncTask = new MyAsyncTask();
        mFileListAsyncTask.execute();
    }
    
    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onPause()
     */
    @Override
    public void onPause()
    {
        // Loading stops while paused. onResume starts a new task, so the list is rebuilt on every
        // return.
        mFileListAsyncTask.cancel(true);
        mFileListAsyncTask = null;
        super.onPause();
    }
    
    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume()
    {
        refreshList();
        super.onResume();
    }
    
    /*
     * (non-Javadoc)
     * @see android.support.v4.app.ListFragment#onListItemClick(android.widget.ListView, android.view.View, int, long)
     */
    @Override
    public void onListItemClick(ListView listView, View view, int position, long id)
    {
        // The path comes from the adapter's current rows. The first visible position is passed
        // along so the listener can restore the scroll later.
        if (mListener != null)
            mListener.onListItemClick(getListView().getFirstVisiblePosition(), mListAdapter.getItem(position).getPath());
    }
    
    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onDestroy()
     */
    @Override
    public void onDestroy()
    {
        mListener = null;
        super.onDestroy();
    }
    
    /**
     * Loads one snapshot of matching documents. mHandler is created with the task, which
     * refreshList does on the main thread, so posted runnables run there and may touch views.
     * mItemsForLoad is filled with the full sorted list in doInBackground and read in
     * onPostExecute.
     */
    public class MyAsyncTask extends AsyncTask<Void, Integer, Void>
    {
        protected boolean mIsCanceled;
        
        protected ArrayList<File> mItemsForLoad = new ArrayList<File>();
        
        /**
         * Batch size. Each time the found count reaches a multiple of 30, a sorted copy is posted.
         * It is also the row count from which MyRunnable tells the listener that more may follow.
         */
        protected static final int mCountForLoad = 30;
        
        protected Handler mHandler = new Handler();
        
        /**
         * Posted by onPostExecute after the final list, and by onCancelled. It reports the end of
         * loading to the listener.
         */
        Runnable mProgressStopRunnable = new Runnable()
        {
            public void run()
            {
                if (mListener != null)
					mListener.onProgressStartOrEnd(false);
            }
        };
        
        /**
         * One runnable is reused for every snapshot. replaceItems removes any pending post before
         * posting again, so only the newest snapshot waits in the queue.
         */
        MyRunnable mReplaceItemsRunnable = new MyRunnable();
        
        public class MyRunnable implements Runnable
        {
            public ArrayList<File> list;
            
            public void run()
            {
                // A task cancelled after posting this sends no rows to the list that replaced it.
                if (mItemsForLoad == null || isCancelled())
                    return;
                synchronized (mItemsForLoad)
                {
                    // setItems clones the list, so later changes to the posted list do not alter
                    // the rows shown.
                    mListAdapter.setItems(list);
                    // The first list to arrive dismisses the searching dialog, even if it is only
                    // the first batch of 30.
                    mProgressDialog.dismiss();
                    if(mListAdapter.mItems.size()==0)
                	{
                    	document_empty.setVisibility(View.VISIBLE);
                	}
                	else
                	{
                		document_empty.setVisibility(View.INVISIBLE);
                		// With 30 or more rows, for example after the first batch, the listener is
                		// told that loading goes on. mProgressStopRunnable reports the end later.
                		if (mListAdapter.getCount() >= MyAsyncTask.mCountForLoad)
                			if (mListener != null)
                				mListener.onProgressStartOrEnd(true);
                	}

                }
            }
        }
        
        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#onPreExecute()
         */
        protected void onPreExecute()
        {
            super.onPreExecute();
			// This only shows a toast; the search goes ahead either way.
			isMediaScannerServiceRunning();
            mProgressDialog.setMessage(getActivity().getResources().getString(R.string.jlib_dt_document_searching_message));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
        
        @Override
        protected Void doInBackground(Void... params)
        {
            // 전체 리스트를 가져옴
            ArrayList<File> fileList = new ArrayList<File>();
            // Honeycomb and later read MediaStore's file table; older versions walk the folder
            // tree from PATH.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                fileList = addFile(fileList);
            }
            else
            {
                fileList = addFile(fileList, PATH);
            }
            
            // mItemsForLoad is filled only here, and only if the task was not cancelled. On
            // cancel, the pending snapshot is removed instead.
            if (!isCancelled())
                setItemList(mItemsForLoad, fileList);
            else
                mHandler.removeCallbacks(mReplaceItemsRunnable);
            
            return null;
        }

		/**
		 * Queries the media scanner URI. If its first row has a non-null "volume" column, a short
		 * toast tells the user that media storage is being scanned.
		 */
		private void isMediaScannerServiceRunning() {
			Uri mUri = MediaStore.getMediaScannerUri();
			Cursor cursor = getActivity().getContentResolver().query(mUri, null, null, null, null);
			
			if (cursor != null) {
			
				cursor.moveToFirst();
				
				String volume =  cursor.getString(cursor.getColumnIndex("volume"));
				// 미디어 저장소를 스캔중일 때
				cursor.close();
				if(volume!=null)
					Toast.makeText(getActivity(), R.string.jlib_dt_media_scan, Toast.LENGTH_SHORT).show();
			}
		}
        
        protected void replaceItems(ArrayList<File> list)
        {
            // The old pending post is removed before the cancel check, so a cancelled task leaves
            // nothing queued.
            mHandler.removeCallbacks(mReplaceItemsRunnable);
            if (!isCancelled())
            {
                mReplaceItemsRunnable.list = list;
                mHandler.post(mReplaceItemsRunnable);
            }
        }
        
        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            // Posts the complete sorted list, which replaces whatever partial batch is on screen.
            replaceItems(mItemsForLoad);
            int selectedIndex = getArguments().getInt("document_selected", -1);
            // Only indexes above 0 are applied, since index 0 is already the top of a new list.
            if (selectedIndex > 0)
                getListView().setSelection(selectedIndex);
            
            // This is posted after the list, and the handler runs posts in order, so the end of
            // progress is reported after the final rows appear.
            mHandler.post(mProgressStopRunnable);
        }
        
        @Override
        protected void onCancelled()
        {
            mIsCanceled = true;
            mHandler.removeCallbacks(mReplaceItemsRunnable);
            mHandler.post(mProgressStopRunnable);
            super.onCancelled();
        }
        
        private ArrayList<File> addFile(ArrayList<File> fileList)
        {
            Uri fileUri = MediaStore.Files.getContentUri("external");
            String[] columns = { MediaStore.Files.FileColumns.DATA };
            // The selection and its arguments come from the stored category index, so the query
            // returns only that category's documents.
            String selection = DocumentType.getSelection(DocumentType.getDocumentIndex(getActivity()));
            String[] selectionArgs = DocumentType.getSelectionArgs(DocumentType.getDocumentIndex(getActivity()));
            String order = null;
            
            Cursor cursor = getActivity().getContentResolver().query(fileUri, columns, selection, selectionArgs, order);
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        File docFile = new File(cursor.getString(cursor.getColumnIndex(columns[0])));
                        // Hidden files and files under hidden folders are dropped. For example,
                        // "/sdcard/.cache/a.pdf" fails the "/." test.
                        if (!docFile.getName().startsWith(".") && !docFile.getPath().contains("/."))
                            fileList.add(docFile);
                        
                        // At 30, 60, 90 and so on, a sorted copy is posted while the query
                        // continues. Each copy is a new list, so the screen never shares the list
                        // that is still growing.
                        if (fileList.size() % mCountForLoad == 0)
                        {
                            ArrayList<File> dstFileList = new ArrayList<File>();
                            setItemList(dstFileList, fileList);
                            replaceItems(dstFileList);
                        }
                        
                    }
                    while (cursor.moveToNext() && !isCancelled());
                }
                cursor.close();
            }
            
            return fileList;
        }
        
        /**
         * Depth-first walk below path. It adds files that DocumentType recognises for the current
         * category to the shared fileList, and returns as soon as a cancel is seen after any
         * entry.
         */
        public ArrayList<File> addFile(ArrayList<File> fileList, String path)
        {
            File f = new File(path);
            File[] files = f.listFiles();
            // null for a folder that can't be read
            if (files == null)
                return fileList;
            for (int i = 0; i < files.length; i++)
            {
                // Names starting with "." are skipped, so hidden folders are never entered.
                if (files[i].getName().startsWith("."))
                    continue;
                
                if (files[i].isDirectory())
                {
                    // The result is ignored because the same list is filled in place.
                    addFile(fileList, files[i].getPath());
                }
                else
                {
                    DocumentType documentType = DocumentType.getValue(files[i].getName(), DocumentType.getDocumentIndex(getActivity()));
                    if (documentType != null)
                    {
                        fileList.add(files[i]);
                        
                        // 일정 갯수(mCountForLoad) 이상이 되면 UI처리
                        if (fileList.size() % mCountForLoad == 0)
                        {
                            ArrayList<File> dstFileList = new ArrayList<File>();
                            setItemList(dstFileList, fileList);
                            replaceItems(dstFileList);
                        }
                    }
                }
                // Each level checks after its recursive call, so a cancel unwinds the whole walk.
                if (isCancelled())
                    return fileList;
            }
            
            return fileList;
        }
        
        /**
         * 파일리스트 정리
         * 
         * @param dstFileList
         * @param fileList
         */
        @SuppressWarnings("unchecked")
        public void setItemList(ArrayList<File> dstFileList, ArrayList<File> fileList)
        {
            // Orders files by lower-cased folder, then lower-cased name. For example, /s/B/x.doc,
            // /s/a/Y.pdf and /s/a/b.doc come out as /s/a/b.doc, /s/a/Y.pdf, /s/B/x.doc.
            Map<String, Map<String, File>> fileMap = new TreeMap<String, Map<String, File>>();
            for (File file : fileList)
            {
                String directoryPath = file.getParent().toLowerCase();
                if (!fileMap.containsKey(directoryPath))
                    fileMap.put(directoryPath, new TreeMap<String, File>());
                
                // Names that differ only in case within one folder share a key, so only the last
                // one read is kept. Folder paths that differ only in case merge into one group.
                fileMap.get(directoryPath).put(file.getName().toLowerCase(), file);
                
                // A cancel here leaves dstFileList empty; a cancel in the copy loop below leaves
                // it partly filled.
                if (isCancelled())
                    return;
            }
            
            Iterator<Map<String, File>> iterater = fileMap.values().iterator();
            while (iterater.hasNext() && !isCancelled())
            {
                Map<String, File> mapList = iterater.next();
                Iterator<File> temp = mapList.values().iterator();
                while (temp.hasNext())
                {
                    File file = temp.next();
                    dstFileList.add(file);
                }
            }
        }
    }
    
    /**
     * 파일 어댑터
     * 
     *
     */
    public class DocumentListAdapter extends BaseAdapter
    {
        /**
         * The rows shown, in the sorted order MyAsyncTask produced. setItems replaces this list
         * wholesale on each post.
         */
        protected ArrayList<File> mItems = new ArrayList<File>();
        
        protected LayoutInflater mInflater;
        
        public DocumentListAdapter(Context context)
        {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        protected void setItems(ArrayList<File> items)
        {
            mItems.clear();
            // The clone gives the adapter a list of its own, apart from the task's.
            mItems = (ArrayList<File>) items.clone();
            notifyDataSetChanged();
        }
        
        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getCount()
         */
        public int getCount()
        {
            return mItems.size();
        }
        
        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getItem(int)
         */
        public File getItem(int position)
        {
            return mItems.get(position);
        }
        
        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getItemId(int)
         */
        public long getItemId(int position)
        {
            // The position doubles as the id, so ids change whenever the list is replaced.
            return position;
        }
        
        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = null;
            
            ViewHolder holder;
            // Inflated rows keep their views in a ViewHolder tag, so recycled rows skip the
            // findViewById lookups.
            if (convertView == null)
            {
                v = mInflater.inflate(R.layout.jlib_dt_row_document_select, null);
                holder = new ViewHolder();
                holder.path = v.findViewById(R.id.path);
                holder.size = v.findViewById(R.id.size);
                holder.title = v.findViewById(R.id.title);
                holder.date = v.findViewById(R.id.date);
                holder.image = v.findViewById(R.id.image);
                v.setTag(holder);
            }
            else
            {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }
            
            // The folder part of the path. For example, "/sdcard/Docs/a.pdf" shows "/sdcard/Docs".
            holder.path.setText(mItems.get(position).getPath().substring(0, mItems.get(position).getPath().lastIndexOf("/")));
            // Bytes become megabytes rounded half-down to two places, then a double. For example,
            // 1572864 bytes gives 1.5, shown as "1.5MB".
            holder.size.setText(new BigDecimal(mItems.get(position).length() / Math.pow(1024, 2)).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue() + "MB");
            holder.title.setText(mItems.get(position).getName());
            holder.date.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(mItems.get(position).lastModified())));
            
            // The icon is chosen from the file name alone. A null type clears the image, so a
            // recycled row keeps no old icon.
            DocumentType imageType = DocumentType.getValue(mItems.get(position).getName());
            if (imageType != null)
                holder.image.setImageResource(imageType.getResId());
            else
                holder.image.setImageBitmap(null);
            
            return v;
        }
        
        class ViewHolder
        {
            TextView path
            
            , size
            
            , title
            
            , date;
            
            ImageView image;
        }
    }
    
    /**
     * 파일리스트 UI를 처리하는 인터페이스
     * 
     *
     */
    public interface DocumentFragmentListener
    {
        /**
         * 리스트 아이템을 클릭이벤트
         * 
         * @param lastTopIndex
         *            인디케이터
         * @param path
         *            파일 위치
         */
        public void onListItemClick(int lastTopIndex, String path);
        
        /**
         * 프로그레서 표시여부
         * 
         * @param continueLoad
         */
        public void onProgressStartOrEnd(boolean continueLoad);
        
        /**
         * 리스트 선택시 배경설정
         * 
         * @return
         */
        public Drawable onGetListSelector();
    }
}
