/*
 * Mutable pair of a String name and an int value, both package-visible fields.
 */
package com.fentalia.crosio;

/**
 * 保持している名前と値を管理する
 *
 */
class NameValuePair {

    /**
     * 名前
     */
    String name;

    /**
     * 値
     */
    int value;

    /**
     * コンストラクタ
     *
     */
    NameValuePair(String key, int value) {
        this.name = key;
        this.value = value;
    }
}
