package com.ixvato.soffice;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvato.documentmate.R;
import com.ixvato.documentmate.app.fragment.GetSOHandleKeyListener;
import com.ixvato.fileutils.FileUtils;
import com.ixvato.soffice.sjinterface.SOConstants;
import com.ixvato.soffice.sjinterface.SOInterface;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.LoadOtherMethod;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.HashMap;

import org.lucasr.twowayview.TwoWayView;

public class ThumbnailPanelFragment extends Fragment implements SlidingPanelInterface {
    // path of doc
    protected String mDocPath;

    /**
     * Taken from the file on first creation (0 if the file is missing) and restored from saved
     * state afterwards; it is part of every thumbnail URI, so a file modified later yields
     * different cache keys.
     */
    protected long mModifiedTime;

    /**
     * 1-based; 0 means no page is known yet, so onCreateView skips restoring the selection.
     */
    protected int mCurrentPage;

    // total pages of doc
    protected int mTotalPages;

    // doc scheme
    private static String DOC_SCHEME = "document://";

    // image loader
    protected ImageLoader mImageLoader =  ImageLoader.getInstance();

    /**
     * Built in onCreateView; only non-DOCUMENT_TYPE files get disc caching, and both variants
     * cache in memory.
     */
    DisplayImageOptions mOptions;

    protected TwoWayView mListView;

    protected SOInterface mSOInterface;

    /**
     * Picks which frame and image dimensions getView applies to newly inflated rows.
     */
    protected boolean mIsPortraitDoc = false;

    /**
     * The "mDocPath" key must match the one onCreateView reads back from the arguments.
     */
    public static ThumbnailPanelFragment newInstance(String docPath) {
        ThumbnailPanelFragment fragment = new ThumbnailPanelFragment();

        Bundle args = new Bundle();
        args.putString("mDocPath", docPath);
        fragment.setArguments(args);

        return fragment;
    }

    public ThumbnailPanelFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        mSOInterface = SOInterface.getInstance();
        mDocPath = getArguments().getString("mDocPath");
        mIsPortraitDoc = SOConstants.isPortraitDoc(FileUtils.getFileExtension(mDocPath));

        SOConstants.DOCTYPE doctype = SOConstants.getDocType(FileUtils.getFileExtension(mDocPath));
        if (doctype == SOConstants.DOCTYPE.DOCUMENT_TYPE) {
            mOptions = new DisplayImageOptions.Builder()
                    .displayer(new FadeInBitmapDisplayer(300))
                    .cacheInMemory(true)
                    .cacheOnDisc(false)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .handler(new Handler())
                    .delayBeforeLoading(20)
                    .build();
        } else {
            mOptions = new DisplayImageOptions.Builder()
                    .displayer(new FadeInBitmapDisplayer(300))
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .handler(new Handler())
                    .delayBeforeLoading(20)
                    .build();
        }


        // Page info is restored because getCount returns mTotalPages; on a fresh start both stay
        // 0, so the strip is empty until changePageInfo supplies a total.
        if (savedInstanceState == null) {
            File f = new File(mDocPath);
            mModifiedTime = f.exists() ? f.lastModified() : 0;
        } else {
            mModifiedTime = savedInstanceState.getLong("mModifiedTime");
            mCurrentPage = savedInstanceState.getInt("mCurrentPage");
            mTotalPages = savedInstanceState.getInt("mTotalPage");
        }

        View v = inflater.inflate(R.layout.dm_view_thumbnail_panel, container, false);

        TwoWayView twoWayView = v.findViewById(R.id.twoway_view);
        // Uses the container's context, so the fragment must be attached to a parent view group.
        ThumbnailAdapter adapter = new ThumbnailAdapter(container.getContext());
        twoWayView.setAdapter(adapter);
        twoWayView.setChoiceMode(TwoWayView.ChoiceMode.SINGLE);
        // In landscape the strip runs vertically; getView swaps item widths and heights to match.
        if (v.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            twoWayView.setOrientation(TwoWayView.Orientation.VERTICAL);
        } else {
            twoWayView.setOrientation(TwoWayView.Orientation.HORIZONTAL);
        }
        twoWayView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A key of 0 means the host activity supplies no handle, so the tap is ignored;
                // position 2 becomes page 3.
                long SOHandleKey = getSOHandleKey();
                if (SOHandleKey != 0) {
                    mSOInterface.setPage(SOHandleKey, position + 1);
                }
            }
        });
        twoWayView.setSelector(android.R.color.transparent);

        this.mListView = twoWayView;
        // Re-checks the restored page after recreation, converting it to a 0-based position.
        if (mCurrentPage != 0) {
            setSelectedItem(mCurrentPage - 1);
        }

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys must match those read in onCreateView, including the singular "mTotalPage".
        outState.putLong("mModifiedTime", this.mModifiedTime);
        outState.putInt("mCurrentPage", this.mCurrentPage);
        outState.putInt("mTotalPage", this.mTotalPages);

        super.onSaveInstanceState(outState);
    }


    @Override
    public void onDestroy() {
        mImageLoader.stop();
        super.onDestroy();
    }

    public String getUriFromPath(View imageView, String path, int page) {
        String uri = DOC_SCHEME + path + "_" + page + "p-"  + mModifiedTime + "_"
                + imageView.getWidth() + "x" + imageView.getHeight();
        return uri;
    }

    /**
     * nPage is 1-based while the map is keyed by position. If no task is pending (row rebound or
     * already shown), the call does nothing. A null bitmap reschedules the task after 1000 ms
     * instead of dropping it.
     */
    public void displayThumbnail(Bitmap bmp, int nPage) {
        ThumbnailAdapter adapter = (ThumbnailAdapter)mListView.getAdapter();
        GetThumbnailTask task = adapter.getItem(nPage-1);
        if(task != null) {
            if (bmp != null) {
                task.display(bmp);
                task.removeFromQueue();
                adapter.mTaskMap.remove(nPage - 1);
            } else {
                // thumbnail not ready yet, try again later
                task.reRunTaskDelayed(1000);
            }
        }
    }

    /**
     * Checks the item, then scrolls so the target is placed predictably. A target at or before the
     * first visible item goes to the leading edge (offset 0). A target at or past the last visible
     * item goes to the trailing edge: a list 800 wide with 200-wide items gives offset 600.
     * Otherwise it keeps the item's current top or left.
     */
    public void setSelectedItem(int position) {
        if(mListView != null) {
            mListView.setItemChecked(position, true);
            if (position<=mListView.getFirstVisiblePosition()) {
               mListView.setSelectionFromOffset(position, 0);
            } else if (mListView.getLastVisiblePosition()!=-1 && (position>=mListView.getLastVisiblePosition())) {
                View view = mListView.getChildAt(0);
                int offset ;
                if(mListView.getOrientation() == TwoWayView.Orientation.VERTICAL) {
                    offset = mListView.getMeasuredHeight()-view.getMeasuredHeight();
                } else {
                    offset = mListView.getMeasuredWidth()-view.getMeasuredWidth();
                }
                mListView.setSelectionFromOffset(position, offset);
            } else {
                // First 0 with last -1 means no children are laid out yet, so there is no child to
                // measure and offset 0 is used.
                if ((mListView.getFirstVisiblePosition()==0)&&(mListView.getLastVisiblePosition()==-1))
                {
                    mListView.setSelectionFromOffset(position, 0);
                }
                else
                {
                    int offset;
                    if(mListView.getOrientation() == TwoWayView.Orientation.VERTICAL) {
                        offset = mListView.getChildAt(position-mListView.getFirstVisiblePosition()).getTop();
                    } else {
                        offset = mListView.getChildAt(position-mListView.getFirstVisiblePosition()).getLeft();
                    }
                    mListView.setSelectionFromOffset(position, offset);
                }
            }
        }
    }

    @Override
    public void changePageInfo(int currentPage, int totalPages) {
        // Before the view exists the update is dropped entirely, including mCurrentPage.
        if(mListView != null) {
            // Compared before assigning so the strip only scrolls when the page really changes.
            if (this.mCurrentPage != currentPage) {
                setSelectedItem(currentPage - 1);
            }
            this.mCurrentPage = currentPage;

            // A new total changes getCount, so the list must be told to rebind.
            if (this.mTotalPages != totalPages) {
                this.mTotalPages = totalPages;
                ThumbnailAdapter adapter = (ThumbnailAdapter)mListView.getAdapter();
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean isSupportVerticalLayout() {
        return true;
    }

    /**
     * Returns 0 when the host activity does not implement GetSOHandleKeyListener.
     */
    public long getSOHandleKey() {
        if (getActivity() instanceof GetSOHandleKeyListener) {
            return ((GetSOHandleKeyListener)getActivity()).OnGetSOHandleKey();
        }

        return 0;
    }

    class ThumbnailAdapter  extends BaseAdapter {
        /**
         * Maps 0-based position to its pending task; shared with every task and with
         * displayThumbnail, and entries are removed once a thumbnail is shown or replaced.
         */
        HashMap<Integer, GetThumbnailTask> mTaskMap = new HashMap<>();
        private final Context mContext;

        public ThumbnailAdapter(Context context) {
            this.mContext = context;
        }

        public int getCount() {
            return mTotalPages;
        }

        /**
         * Returns the pending task for a position, or null, rather than per-row data.
         */
        public GetThumbnailTask getItem(int position) {
            return mTaskMap.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Sizes are set only on inflation; recycled rows keep them. In portrait the strip is
            // horizontal, so frame height is the panel size and width follows the document shape;
            // landscape swaps both axes.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.dm_view_thumbnail_list_item, parent, false);

                ViewGroup.LayoutParams clp = convertView.getLayoutParams();
                ViewGroup.LayoutParams ilp =  convertView.findViewById(R.id.image).getLayoutParams();
                if (mContext.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_PORTRAIT) {
                    if (mIsPortraitDoc) {
                        clp.width = mContext.getResources().getDimensionPixelSize(R.dimen.dm_thumbnail_item_frame_protrait_doc_size);
                        clp.height = mContext.getResources().getDimensionPixelSize(R.dimen.dm_sliding_panel_size);
                        ilp.width = mContext.getResources().getDimensionPixelSize(R.dimen.dm_thumbnail_item_portrait_doc_size);
                        ilp.height = mContext.getResources().getDimensionPixelSize(R.dimen.dm_thumbnail_item_doc_fixed_size);
                    } else {
                        clp.width = mContext.getResources().getDimensionPixelSize(R.dimen.dm_thumbnail_item_frame_landscape_doc_size);
                        clp.height = mContext.getResources().getDimensionPixelSize(R.dimen.dm_sliding_panel_size);
                        ilp.width = mContext.getResources().getDimensionPixelSize(R.dimen.dm_thumbnail_item_landscape_doc_size);
                        ilp.height = mContext.getResources().getDimensionPixelSize(R.dimen.dm_thumbnail_item_doc_fixed_size);
                    }
                } else {
                    if (mIsPortraitDoc) {
                        clp.width = mContext.getResources().getDimensionPixelSize(R.dimen.dm_sliding_panel_size);
                        clp.height = mContext.getResources().getDimensionPixelSize(R.dimen.dm_thumbnail_item_frame_landscape_doc_size);
                        ilp.width = mContext.getResources().getDimensionPixelSize(R.dimen.dm_thumbnail_item_doc_fixed_size);
                        ilp.height =  mContext.getResources().getDimensionPixelSize(R.dimen.dm_thumbnail_item_landscape_doc_size);
                    } else {
                        clp.width = mContext.getResources().getDimensionPixelSize(R.dimen.dm_sliding_panel_size);
                        clp.height = mContext.getResources().getDimensionPixelSize(R.dimen.dm_thumbnail_item_frame_protrait_doc_size);
                        ilp.width =  mContext.getResources().getDimensionPixelSize(R.dimen.dm_thumbnail_item_doc_fixed_size);
                        ilp.height = mContext.getResources().getDimensionPixelSize(R.dimen.dm_thumbnail_item_portrait_doc_size);
                    }
                }

                convertView.setLayoutParams(clp);
                convertView.findViewById(R.id.image).setLayoutParams(ilp);

                holder = new ViewHolder();
                holder.title = convertView.findViewById(R.id.title);
                holder.image = convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Clears the image so a recycled row does not briefly show another page.
            holder.title.setText(""+(position + 1));
            holder.image.setImageBitmap(null);

            // Drops any earlier task for this position before queuing a new one, so at most one
            // task per position stays in the map.
            GetThumbnailTask task = mTaskMap.get(position);
            if(task != null) {
                task.removeFromQueue();
                mTaskMap.remove(position);
            }

            // The task stores the 1-based page number that run renders.
            GetThumbnailTask newTask = new GetThumbnailTask(mTaskMap, position+1);
            mTaskMap.put(position, newTask);

            mImageLoader.displayImage(getUriFromPath(holder.image, mDocPath, position  + 1), holder.image, mOptions,
                    null, null, newTask);

            // If the task isn't ready once displayImage returns, its entry is removed, so a later
            // displayThumbnail for this page finds nothing to update.
            if (!newTask.isReady()) {
                mTaskMap.remove(position);
            }

            return convertView;
        }

        class ViewHolder {
            public TextView title;
            public ImageView image;

        }
    }


    /**
     * Runs through the image loader; targetSize comes from the superclass and decides the rendered
     * thumbnail's dimensions.
     */
    class GetThumbnailTask extends LoadOtherMethod {
        HashMap<Integer, GetThumbnailTask> mTaskMap;
        int mPage;

        public GetThumbnailTask(HashMap<Integer, GetThumbnailTask> taskMap, int nPage) {
            super();
            mTaskMap = taskMap;
            mPage = nPage;
        }

        public void run() {
            try {
                // When this throws TaskCancelledException, no render is requested; both caught
                // exceptions are swallowed, so a cancelled or failed request just yields no
                // thumbnail.
                checkTaskNotActual();

                // Unlike the click handler, a key of 0 is not checked here and is passed on as is.
                long SOHandleKey = getSOHandleKey();
                mSOInterface.getPageThumbnail(SOHandleKey, targetSize.getWidth(),  targetSize.getHeight(), mPage);
            } catch (TaskCancelledException e) {

            } catch (IllegalStateException e) {

            }
        }
    }
}
