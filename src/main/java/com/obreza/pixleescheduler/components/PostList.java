/*
 * Compound view that inflates a layout holding a RecyclerView into itself and lets the caller
 * supply the adapter and layout manager. Each constructor inflates the layout, but mRecyclerView
 * is assigned only in onFinishInflate, so setDataAdapter depends on that callback having run.
 */
package com.obreza.pixleescheduler.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obreza.pixleescheduler.R;

public class PostList extends LinearLayout {

    private RecyclerView mRecyclerView;
    public PostList(Context context) {
        super(context);
        initViews(context);
    }

    public PostList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PostList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Replaces whatever adapter and layout manager the list had before.
     */
    public void setDataAdapter(RecyclerView.Adapter adapter, LinearLayoutManager linearLayoutManager){
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRecyclerView = findViewById(R.id.recyclerView);
    }

    private void initViews(Context context){
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children directly to this LinearLayout,
        // which lets findViewById on this view find recyclerView.
        inflater.inflate(R.layout.post_list_view, this);
    }
}
