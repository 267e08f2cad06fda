package com.nordevex.handler;

import java.util.ArrayList;
import java.util.List;

/**
 * _itemcount must equal _itemlist.size(). Both fields are public and getAllItems returns the live
 * list, so direct edits must keep the count in step.
 */
public class StarPhotoListFeed { 
	// ItemList
	public int _tidx = 0;
	public int _itemcount = 0;
	public List<StarPhotoListItem> _itemlist = new ArrayList<StarPhotoListItem>(0);

	public StarPhotoListFeed(){}
	
    /** Arraylist 맨 끝에 삽입 */
    public int addItem(StarPhotoListItem item) {
    	_itemlist.add(item);
    	_itemcount++;
    	return _itemcount;
    }
    
    /** 지정된 콜렉션의 모든 요소 삽입 */
    public int addItems(List<StarPhotoListItem> items_) {
    	// addAll returns false for an empty collection, which leaves the count unchanged.
    	if( _itemlist.addAll(items_) ) {
    		_itemcount = _itemlist.size();
    	}
    	return _itemcount;
    }
    
    /** 지정된 콜렉션의 모든 요소를 지정된 위치에 삽입 */
    public int addItems(int index_, List<StarPhotoListItem> items_){
    	if( _itemlist.addAll(index_,items_) ) {
    		_itemcount = _itemlist.size();
    	}
    	return _itemcount;
    }
    
    /** 지정된 객체의 첫버째 항목 제거 */
    public int removeItem(StarPhotoListItem item){
    	if( _itemlist.remove(item) ) {
    		_itemcount--;
    	}
    	return _itemcount;
    }
    
    /**  지정된 위치에 있는 ArrayList.get */
    public StarPhotoListItem getItem(int index){
    	return _itemlist.get(index);
    }
    
    public List<StarPhotoListItem> getAllItems(){
    	return _itemlist;
    }
    
	public int getItemCount(){
		return _itemcount;
	}
	
	/** ArrayList 맨 위에 있는 항목 가져오기 */
    public StarPhotoListItem getTopItem() {
    	return getItem(0);
    }
	
	/**
	 * There is no bounds check, so asking past the last item or before index 0 throws
	 * IndexOutOfBoundsException.
	 */
	public StarPhotoListItem getNextItem(int index){
		return getItem(index+1);
	}
	
	public StarPhotoListItem getPrevItem(int index){
		return getItem(index-1);
	}
	
	/** ArrayList 맨 아래에 있는 항목 가져오기 */
    public StarPhotoListItem getBottomItem() {
    	// On an empty feed this reads index -1 and throws.
    	return getItem(_itemcount-1);
    }
    
    /** 지정된 위치에 있는 ArrayList.remove */
    public StarPhotoListItem removeItem(int index){
    	StarPhotoListItem item = _itemlist.remove(index);
    	_itemcount--;
		return item;
    }
    
    public void clear(){
    	_tidx = 0;
    	_itemcount = 0;
    	_itemlist.clear();
    }
}
