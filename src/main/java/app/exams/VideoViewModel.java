/*
 * Exposes one LiveData of saved image paths to the screens and derives from the latest path the
 * name of the folder that holds it.
 */
package app.exams;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.io.File;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.Dispatchers;

/**
 * View model of the image screens. SaveImageJob runs on dispatcher and posts the path of the
 * image file it saved (or null) to state.
 */
public final class VideoViewModel extends ViewModel {
    public final CoroutineContext dispatcher = Dispatchers.getIO();
    public final MutableLiveData mutableState = new MutableLiveData();
    /**
     * state is the same object as mutableState, offered to observers under a second name.
     */
    public final MutableLiveData state = this.mutableState;

    /**
     * The exam the last saved image belongs to: the name of its exam folder (the exam id, or
     * new_exam). Null before any image was saved.
     */
    public final String getEgdId() {
        String path = (String) mutableState.getValue();
        if (path == null) {
            return null;
        }
        // The result is the last segment of the parent path: a saved path ending in /42/img.jpg
        // gives 42. A path with no parent directory makes getParentFile return null and the call
        // throw NullPointerException.
        return new File(path).getParentFile().getName();
    }
}
