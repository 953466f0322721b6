/*
 * Serializable copy of a list view's saved-state fields, filled by ContentState, which matches
 * fields by name, so a renamed field here is silently skipped.
 */
package com.sytatro.VKGroupContent.entity;

import android.util.LongSparseArray;
import android.util.SparseBooleanArray;

import java.io.Serializable;

public class ListViewState implements Serializable {
  protected long firstId;
  protected long selectedId;
  protected int position;
  protected int viewTop;

  protected int height;
  protected LongSparseArray<Integer> checkIdState;
  protected SparseBooleanArray checkState;
  protected boolean inActionMode;  
  protected int checkedItemCount;
  protected ListViewState mSuperState;
	protected String filter;  
}
