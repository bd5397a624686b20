/*
 * Mutable record of one browsing-history entry, with public fields and no behaviour.
 */
package org.noear.h5.model;

import java.util.Date;

public final class HistoryItem {
    public int id;
    public int index;
    public String url;
    public String title;
    public String logo;
    public String icon;
    public Date time;
}
