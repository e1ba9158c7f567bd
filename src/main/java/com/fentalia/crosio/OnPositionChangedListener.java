package com.fentalia.crosio;

/**
 * 位置の変更を受け取るinterface
 *
 */
public interface OnPositionChangedListener {

    /**
     * 位置が変更された時に呼ばれる
     *
     */
    void onPositionChanged(int position);
}
