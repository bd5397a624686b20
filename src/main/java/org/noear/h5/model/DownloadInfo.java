/*
 * Data holder for a download request; DownloadTask fills url and picture when it has to defer for
 * permission.
 */
package org.noear.h5.model;

public final class DownloadInfo {
    public String url;
    public boolean picture;
    public String name;
    public String description;
}
