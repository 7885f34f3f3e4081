/*
 * Holds a copied list of member ids and an initially empty map; each member is handed once to
 * ActionDispatcher(13) during construction.
 */
package app.device2;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import app.connection.ActionDispatcher;
import app.data.DataStore;

public final class MemberGroup {
    public final DataStore storage;
    public final LinkedList members;
    public final HashMap entries;
    /** members and entries under the names the resolver reads: addresses and the lookup cache. */
    public final LinkedList addresses;
    public final HashMap cache;

    public MemberGroup(DataStore storage, List list) {
        this.storage = storage;
        LinkedList linkedList = new LinkedList();
        this.members = linkedList;
        linkedList.addAll(list);
        // Runs over the copy after all ids have been added.
        linkedList.forEach(new ActionDispatcher(13));
        this.entries = new HashMap(16);
        // These are the same objects, not copies, so a change made through either name shows in
        // both.
        this.addresses = linkedList;
        this.cache = this.entries;
    }
}
