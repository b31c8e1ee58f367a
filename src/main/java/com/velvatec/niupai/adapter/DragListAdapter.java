/*
 * Backs a drag-to-reorder list of ProductMessage rows. getView draws each product's title and a
 * status label, blanks the row at the held position, and slides the rows on one side of it by a
 * fixed pixel distance. The drag controller pushes state in through setInvisiblePosition,
 * setLastFlag, setHeight and showDropItem before the list redraws. exchange and exchangeCopy move
 * one item within the live list or within a backup copy, then report the move to the
 * DragChangeListener, which must be set first. copyList and pastList snapshot and restore the live
 * list so its earlier order can be put back.
 */
package com.velvatec.niupai.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatec.niupai.R;
import com.velvatec.niupai.bean.ProductMessage;

import java.util.ArrayList;

public class DragListAdapter extends BaseAdapter {
    
    /**
     * The caller's own list, held by reference; exchange, addDragItem and pastList change it in
     * place, so the caller sees every reorder.
     */
    private ArrayList<ProductMessage> arrayTitles;
    
    private Context context;
    
    /**
     * Index of the row drawn blank; -1 matches no row.
     */
    private int invisilePosition = -1;
    private boolean isChanged = true;
    private boolean ShowItem=false;
    
    /**
     * Backup of the item references, filled by copyList and reordered by exchangeCopy.
     */
    private ArrayList<ProductMessage> mCopyList = new ArrayList<ProductMessage>();


    public DragListAdapter(Context context, ArrayList<ProductMessage> arrayTitles) {
        this.context = context;
        this.arrayTitles = arrayTitles;
    }

    private DragChangeListener mDragChangeListener;
    
    public DragChangeListener getmDragChangeListener() {
		return mDragChangeListener;
	}

	public void setmDragChangeListener(DragChangeListener mDragChangeListener) {
		this.mDragChangeListener = mDragChangeListener;
	}

	public void showDropItem(boolean show){
        ShowItem=show;
    }

    public void setInvisiblePosition(int holdPosition) {
        invisilePosition = holdPosition;
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
		  // A fresh row is inflated on every call and convertView is not used, so hidden children
		  // or animations from an earlier bind never carry over to another position.
		  View view = LayoutInflater.from(context).inflate(R.layout.drag_list_item, null);
		  TextView title = (TextView) view.findViewById(R.id.drag_list_item_text);
		  TextView state=(TextView) view.findViewById(R.id.drag_list_item_state);
		  ImageView image=(ImageView) view.findViewById(R.id.drag_list_item_image);

		  ProductMessage product=arrayTitles.get(position);
		  
		  title.setText(product.getTitle());
		  
		  // States 0 and 3 get the same label, and any value outside -2..3 leaves the state text
		  // as the layout defines it.
		  if(product.getState()==0){	
			  state.setText("未上架");
		  }else if(product.getState()==1){
			  state.setText("待审核");
		  }else if(product.getState()==-1){
			  state.setText("审核未通过");
		  }else if(product.getState()==2){
			  state.setText("已上架");
		  }else if(product.getState()==-2){
			  state.setText("已下架");
		  }else if(product.getState()==3){
			  state.setText("未上架");
		  }
		  
        if(isChanged){
            Log.i("devlog", "position == "+position);
            Log.i("devlog", "holdPosition == "+invisilePosition);
            // The held row keeps its height but shows none of its children, leaving a gap where
            // the dragged item will land; showDropItem(true) turns the blanking off.
            if (position == invisilePosition && !ShowItem){
            	view.findViewById(R.id.drag_list_item_text).setVisibility(View.INVISIBLE);
            	view.findViewById(R.id.drag_list_item_image).setVisibility(View.INVISIBLE);
            	view.findViewById(R.id.drag_list_item_state).setVisibility(View.INVISIBLE);
    			view.findViewById(R.id.check_del).setVisibility(View.INVISIBLE);
            }
            
            // lastFlag -1 means no direction yet. With 1, rows after the held position slide up by
            // height; with 0, rows before it slide down. Example: held 2, flag 1, height 80 moves
            // rows 3, 4 and on up by 80 px.
            if(lastFlag != -1){

                if(lastFlag == 1){
                    if (position > invisilePosition){
                        Animation animation = getFromSelfAnimation(0, -height);
                        view.startAnimation(animation);
                    }
                }else if(lastFlag == 0){
                    if (position < invisilePosition ){
                        Animation animation = getFromSelfAnimation(0, height);
                        view.startAnimation(animation);
                    }
                }
            }
        }
        return view;
    }

    public void exchange(int startPosition, int endPosition,boolean isUp) {

    	System.out.println(startPosition + "--" + endPosition);
        Object startObject = getItem(startPosition);
        System.out.println(startPosition +"========"+ endPosition);
        Log.d("ON", "startPostion ==== " + startPosition);
        Log.d("ON", "endPosition ==== " + endPosition);
        // Insert after the target, then remove the original, whose index is unchanged. Example:
        // [A,B,C,D], 1 to 3: add at 4 gives [A,B,C,D,B], remove 1 gives [A,C,D,B].
        if (startPosition < endPosition) {
            arrayTitles.add(endPosition + 1, (ProductMessage) startObject);
            arrayTitles.remove(startPosition);

        } else {
            // Inserting first shifts the original one place right, hence start+1. Example:
            // [A,B,C,D], 3 to 1 gives [A,D,B,C]; equal positions leave the list unchanged.
            arrayTitles.add(endPosition, (ProductMessage) startObject);
            arrayTitles.remove(startPosition + 1);
        }
        // Called without a null check, so setmDragChangeListener must have run before any
        // exchange.
        mDragChangeListener.onDragChange(startPosition, endPosition, isUp);
        isChanged = true;
    }
    
    public interface DragChangeListener {
      public void onDragChange(int startPosition, int endPosition, boolean isUp);
    }

    public void exchangeCopy(int startPosition, int endPosition, boolean isUp) {

        System.out.println(startPosition + "--" + endPosition);
        // A start of -1 moves nothing; the listener is still notified with -1.
        if(startPosition==-1) {
        	mDragChangeListener.onDragChange(startPosition, endPosition, isUp);
        	return;
        }
        // Reads the backup, so copyList must have run; on an empty backup get throws.
        ProductMessage startObject = getCopyItem(startPosition);
        System.out.println(startPosition +"========"+ endPosition);
        Log.d("ON", "startPostion ==== " + startPosition);
        Log.d("ON", "endPosition ==== " + endPosition);
        if (startPosition < endPosition) {
            mCopyList.add(endPosition + 1,  startObject);
            mCopyList.remove(startPosition);

        } else {
            mCopyList.add(endPosition,  startObject);
            mCopyList.remove(startPosition + 1);
        }
        mDragChangeListener.onDragChange(startPosition, endPosition, isUp);
        isChanged = true;
    }

    public ProductMessage getCopyItem(int position) {
        return (ProductMessage) mCopyList.get(position);
    }
    
    @Override
    public int getCount() {
        return arrayTitles.size();
    }

    @Override
    public ProductMessage getItem(int position) {
        return arrayTitles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 用新元素替换指定位置的元素
     */
    public void addDragItem(int start,ProductMessage product) {
    	 Log.i(TAG, "start"+start);
    	
    	// Replaces the item at start with product, keeping the size; an index outside 0..size-1
    	// throws.
    	ProductMessage remove=arrayTitles.get(start);
		String name=remove.getTitle();
		arrayTitles.remove(start);
    	arrayTitles.add( start,product);
    }
    
    /**
     * 拷贝数据，相当于备份
     */
    public void copyList(){
    	// Copies references only, so both lists share the same ProductMessage objects; clearing
    	// first makes a repeat call replace the backup rather than append to it.
    	mCopyList.clear();
    	for (ProductMessage product : arrayTitles) {
    		 mCopyList.add(product);
		}
    }
    
    /**
     * 粘贴，相当于把数据重新粘贴回来
     */
    public void pastList(){
    	// Refills the caller's list in place from the backup; nothing here tells the list view to
    	// redraw.
    	arrayTitles.clear();
    	for (ProductMessage product : mCopyList) {
    		arrayTitles.add(product);
		}
    }
    
    private boolean isSameDragDirection = true;
    /**
     * Drag direction read by getView: 1, 0, or -1 for none.
     */
    private int lastFlag = -1;
    
    public void setIsSameDragDirection(boolean isSame){
        isSameDragDirection = isSame;
    }

    public void setLastFlag(int flag) {
        lastFlag = flag;
    }

    private static final String TAG="DragListAdapter";
    private int dragPosition = -1;
    /**
     * Pixel distance that getView's shift animation moves a row.
     */
    private int height;
    
    public void setHeight(int height){
        this.height = height;
    }

    public void setCurrentDragPosition(int dragPosition){
        this.dragPosition = dragPosition;
    }
    
    public boolean isHidden;

    /**
     * Moves the view from its place to an offset of x, y pixels over 100 ms and keeps it there
     * after the end; the later setInterpolator call replaces the first, so the motion accelerates.
     */
    public Animation getFromSelfAnimation(int x, int y) {

        TranslateAnimation go = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, x,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, y);
        go.setInterpolator(new AccelerateDecelerateInterpolator());
        go.setFillAfter(true);
        go.setDuration(100);
        go.setInterpolator(new AccelerateInterpolator());
        return go;
    }


    /**
     * Reverse of getFromSelfAnimation: starts at an offset of x, y pixels and ends at the view's
     * own place, also 100 ms, held after the end.
     */
    public Animation getToSelfAnimation(int x, int y) {
        TranslateAnimation go = new TranslateAnimation(Animation.ABSOLUTE, x, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, y, Animation.RELATIVE_TO_SELF, 0.0f);
        go.setInterpolator(new AccelerateDecelerateInterpolator());
        go.setFillAfter(true);
        go.setDuration(100);
        go.setInterpolator(new AccelerateInterpolator());
        return go;
    }

}
