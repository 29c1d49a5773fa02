/*
 * Builds a code-point trie of all metadata on the first process call, keeps it in root, and then
 * scans the text for longest matches. Each match's glyph lookup is cached in the low two bits of
 * its flags.
 */
package app.model;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.MetadataRepo;
import androidx.emoji2.text.flatbuffer.MetadataList;

import app.compat.EmojiSpanMatcher;
import app.compat.MetadataNode;
import app.compat.SpanMatchState;

/**
 * Stand-in for emoji2's EmojiProcessor (package-private in androidx.emoji2.text), the processor
 * that EmojiLoadCallback builds from loaded metadata. Plain version: it finds the emoji of the
 * metadata in a text by longest code point match, without emoji2's variation selector and
 * default-style rules, and hands each one to the callback.
 */
public final class EmojiProcessor {
    public EmojiCompat.SpanFactory helper;
    public MetadataRepo metadata;
    public EmojiCompat.GlyphChecker glyphChecker;
    private MetadataNode root;

    /**
     * Walks text from start to end and calls the callback for each emoji found (all of them when
     * processAll, else only those the glyph checker says the system font lacks), at most
     * maxEmojiCount times or until the callback returns false; returns the callback's value.
     */
    public Object process(CharSequence text, int start, int end, int maxEmojiCount, boolean processAll,
                          EmojiSpanMatcher callback) {
        MetadataNode root = rootNode();
        int found = 0;
        boolean keepGoing = true;
        int position = start;
        while (position < end && found < maxEmojiCount && keepGoing) {
            MetadataNode node = root;
            SpanMatchState match = null;
            int matchEnd = position;
            int i = position;
            while (i < end && node != null) {
                int codepoint = Character.codePointAt(text, i);
                node = node.get(codepoint);
                i += Character.charCount(codepoint);
                if (node != null && node.metadata != null) {
                    match = node.metadata;
                    matchEnd = i;
                }
            }
            if (match == null) {
                position += Character.charCount(Character.codePointAt(text, position));
                continue;
            }
            if (processAll || !hasGlyph(text, position, matchEnd, match)) {
                keepGoing = callback.matches(text, position, matchEnd, match);
                found++;
            }
            position = matchEnd;
        }
        return callback.getValue();
    }

    private boolean hasGlyph(CharSequence text, int start, int end, SpanMatchState emoji) {
        if ((emoji.flags & 3) == 0) {
            short sdkAdded = metadata.getMetadataList().list(emoji.index).sdkAdded();
            boolean hasGlyph = glyphChecker.hasGlyph(text, start, end, sdkAdded);
            emoji.flags = (emoji.flags & 4) | (hasGlyph ? 2 : 1);
        }
        return (emoji.flags & 3) == 2;
    }

    private MetadataNode rootNode() {
        if (root == null) {
            MetadataNode node = new MetadataNode();
            MetadataList list = metadata.getMetadataList();
            for (int i = 0; i < list.listLength(); i++) {
                SpanMatchState emoji = new SpanMatchState(metadata, i);
                node.put(emoji, 0, emoji.getCodepointsLength() - 1);
            }
            root = node;
        }
        return root;
    }
}
