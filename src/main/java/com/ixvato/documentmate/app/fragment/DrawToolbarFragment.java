/*
 * Drawing toolbar panel. Every button click is mapped to a ToolbarBtn value and passed to an
 * optional listener. The fragment also tracks which of draw, navigation or erase is selected and
 * highlights that button. The selection is kept as an enum ordinal so it survives recreation
 * through the saved-state bundle. The host drives the selection through setSelectedState and
 * enables undo and redo through buttonEnabled.
 */
package com.ixvato.documentmate.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvato.documentmate.R;
import com.ixvato.soffice.sjinterface.impl.SJInterface.eSOAnnotationType;

public class DrawToolbarFragment extends Fragment implements View.OnClickListener{

    View mDraw;

    View mNav;

    View mErase;

    View mUndo;

    View mRedo;

    /**
     * Stored as an ordinal so it fits in a Bundle int. Reordering the enum changes what a saved
     * value means. Defaults to DRAW.
     */
    int mSelectedOrdinal = ToolbarBtn.DRAW.ordinal();

    OnToolbarClicked mListener;

    public interface OnToolbarClicked {
        void onToolbarClicked(View view, ToolbarBtn button);
    }

    public enum ToolbarBtn {
        GOTO_PAGE,
        PALLETE,
        DRAW,
        NAVIGATION,
        ERASE,
        MEMO,
        FULLSCREEN,
        UNDO,
        REDO;

        /**
         * The ordinal must lie within 0 to 8, or values() indexing throws.
         */
        public static ToolbarBtn getToolbarBtn(int ordinal) {
            return ToolbarBtn.values()[ordinal];
        }

        /**
         * Only DRAW and ERASE map to annotation types; every other button gives
         * ANNOTATION_TYPE_NONE.
         */
        public int getAnnotationType() {
            int type = eSOAnnotationType.ANNOTATION_TYPE_NONE;
            switch (this) {
                case DRAW:
                    type = eSOAnnotationType.ANNOTATION_TYPE_SCRIBBLE;
                    break;
                case ERASE:
                    type = eSOAnnotationType.ANNOTATION_TYPE_ERASER;
                    break;
                default:
                    break;
            }
            return type;
        }
    }

    public static DrawToolbarFragment newInstance() {
        return new DrawToolbarFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        View v = inflater.inflate(R.layout.dm_view_toolbar_panel, null);

        mDraw = v.findViewById(R.id.draw_btn);
        mDraw.setOnClickListener(this);

        mNav = v.findViewById(R.id.nav_btn);
        mNav.setOnClickListener(this);

        mErase = v.findViewById(R.id.erase_btn);
        mErase.setOnClickListener(this);

        mUndo = v.findViewById(R.id.undo_btn);
        mUndo.setOnClickListener(this);

        mRedo = v.findViewById(R.id.redo_btn);
        mRedo.setOnClickListener(this);

        v.findViewById(R.id.memo_btn).setOnClickListener(this);
        v.findViewById(R.id.pallete_btn).setOnClickListener(this);
        v.findViewById(R.id.fullscreen_btn).setOnClickListener(this);

        // Restored before setSelectedState, so the saved mode is the one that gets highlighted.
        if (savedInstanceState != null) {
            mSelectedOrdinal = savedInstanceState.getInt("mSelectedOrdinal");
        }
        // Also applies a mode set through setSelectedState before the views existed.
        setSelectedState(ToolbarBtn.getToolbarBtn(mSelectedOrdinal));
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("mSelectedOrdinal", mSelectedOrdinal);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        // Without a listener all clicks are ignored. No button produces GOTO_PAGE.
        if (mListener != null) {
            int id = v.getId();
            if (id == R.id.pallete_btn) {
                mListener.onToolbarClicked(v, ToolbarBtn.PALLETE);
            } else if (id == R.id.draw_btn) {
                mListener.onToolbarClicked(v, ToolbarBtn.DRAW);
            } else if (id == R.id.nav_btn) {
                mListener.onToolbarClicked(v, ToolbarBtn.NAVIGATION);
            } else if (id == R.id.erase_btn) {
                mListener.onToolbarClicked(v, ToolbarBtn.ERASE);
            } else if (id == R.id.memo_btn) {
                mListener.onToolbarClicked(v, ToolbarBtn.MEMO);
            } else if (id == R.id.undo_btn) {
                mListener.onToolbarClicked(v, ToolbarBtn.UNDO);
            } else if (id == R.id.redo_btn) {
                mListener.onToolbarClicked(v, ToolbarBtn.REDO);
            } else if (id == R.id.fullscreen_btn) {
                mListener.onToolbarClicked(v, ToolbarBtn.FULLSCREEN);
            }
        }
    }

    public void setSelectedState(ToolbarBtn btn) {
        // Stored before the null check, so a call made before onCreateView is remembered and
        // highlighted there.
        mSelectedOrdinal = btn.ordinal();
        if (mDraw == null || mNav == null || mErase == null) {
            return;
        }

        // Only the three mode buttons change highlights. Other values, such as PALLETE, change the
        // stored mode but leave highlights as they were.
        switch(btn) {
            case DRAW:
                mDraw.setSelected(true);
                mNav.setSelected(false);
                mErase.setSelected(false);
                break;
            case NAVIGATION:
                mDraw.setSelected(false);
                mNav.setSelected(true);
                mErase.setSelected(false);
                break;
            case ERASE:
                mDraw.setSelected(false);
                mNav.setSelected(false);
                mErase.setSelected(true);
                break;
        }
    }

    public ToolbarBtn getCurrentMode() {
        return ToolbarBtn.getToolbarBtn(mSelectedOrdinal);
    }

    /**
     * True only when the stored ordinal is ERASE.
     */
    public boolean isEraseMode() {
        return getCurrentMode() == ToolbarBtn.ERASE;
    }

    /**
     * Needs the views from onCreateView; only UNDO and REDO react, and other buttons are ignored.
     */
    public void buttonEnabled(ToolbarBtn btn, boolean bEnable) {
        switch(btn) {
            case UNDO:
                mUndo.setEnabled(bEnable);
                break;
            case REDO:
                mRedo.setEnabled(bEnable);
                break;
        }
    }

    public void setOnToolbarClickedListener(OnToolbarClicked listener) {
        mListener = listener;
    }

}
