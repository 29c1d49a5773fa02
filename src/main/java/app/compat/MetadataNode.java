/*
 * Builds a trie of code points. put descends one level per code point of an emoji's sequence, and
 * get follows one edge, so a lookup matches a sequence by calling get once per code point and
 * checking metadata on the node it ends at.
 */
package app.compat;

import android.util.SparseArray;

/**
 * A node of the emoji code point tree, as emoji2's package-private MetadataRepo.Node: a child per
 * next code point, and the emoji whose sequence ends here (null on inner nodes).
 */
public final class MetadataNode {
    private final SparseArray<MetadataNode> children = new SparseArray<>(1);
    public SpanMatchState metadata;

    public MetadataNode get(int codepoint) {
        return children.get(codepoint);
    }

    /**
     * Adds the emoji under its code points from start to end (inclusive), creating the nodes on
     * the way.
     */
    public void put(SpanMatchState data, int start, int end) {
        MetadataNode node = get(data.getCodepointAt(start));
        if (node == null) {
            node = new MetadataNode();
            children.put(data.getCodepointAt(start), node);
        }
        // For a 3 code point emoji, put(data, 0, 2) creates or reuses three nested nodes and
        // stores the emoji on the third; a later emoji with the same sequence replaces the stored
        // one.
        if (end > start) {
            node.put(data, start + 1, end);
        } else {
            node.metadata = data;
        }
    }
}
