package media.loader;

import buffers.SharedBuffer;

public interface LoaderConstants {
    /**
     * One buffer shared by every implementer; interface fields are implicitly static and final.
     */
    SharedBuffer sharedBuffer = new SharedBuffer(14);
}
