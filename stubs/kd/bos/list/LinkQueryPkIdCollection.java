/*
 * Stand-in for the platform's set of linked primary keys that a list shows.
 */
package kd.bos.list;

import java.util.ArrayList;

public class LinkQueryPkIdCollection extends ArrayList<Object> {

    private static final long serialVersionUID = 1L;

    public void addLinkQueryPkId(Object pk) {
        add(pk);
    }
}
