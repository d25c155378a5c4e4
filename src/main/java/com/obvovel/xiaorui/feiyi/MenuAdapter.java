/*
 * Holds only FileItem, a plain path-and-name pair.
 */
package com.obvovel.xiaorui.feiyi;

public class MenuAdapter{

    public static class FileItem{
        public String path;
        public String name;
    }
}
