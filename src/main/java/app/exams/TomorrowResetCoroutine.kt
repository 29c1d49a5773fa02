/*
 * Polls every delayDuration milliseconds until the scope is cancelled, posting true to the view
 * model's mutableStatus when the current day of month, hour and minute equal those of the Calendar
 * from tomorrowMidnight(), and then fetching a new target.
 */
package app.exams

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import java.util.Calendar

suspend fun CoroutineScope.TomorrowResetCoroutine(viewModel: SavedExamsViewModel, delayDuration: Long) {
    var tomorrowFirstHour = viewModel.tomorrowMidnight()
    Log.d("SavedExamsViewModel","tomorrowFirstHour = " + viewModel.formatTimestamp(tomorrowFirstHour.timeInMillis))
    while (true) {
        if (!isActive) {
            break
        }
        delay(delayDuration)
        val currentTime = Calendar.getInstance()
        Log.d("SavedExamsViewModel","in loop: currentTime = " + viewModel.formatTimestamp(currentTime.timeInMillis) + " , tomorrowFirstHour = " + viewModel.formatTimestamp(tomorrowFirstHour.timeInMillis))
        // Month and year are not compared, and a match needs a wake-up inside the target minute,
        // so a delayDuration of 60,000 ms or more can step over it.
        if (currentTime.get(Calendar.DAY_OF_MONTH) == tomorrowFirstHour.get(Calendar.DAY_OF_MONTH)
            && currentTime.get(Calendar.HOUR_OF_DAY) == tomorrowFirstHour.get(Calendar.HOUR_OF_DAY)
            && currentTime.get(Calendar.MINUTE) == tomorrowFirstHour.get(Calendar.MINUTE)
        ) {
            viewModel.mutableStatus.postValue(true)
            tomorrowFirstHour = viewModel.tomorrowMidnight()
            Log.d("SavedExamsViewModel","in loop condition met: currentTime = " + viewModel.formatTimestamp(currentTime.timeInMillis) + " , tomorrowFirstHour = " + viewModel.formatTimestamp(tomorrowFirstHour.timeInMillis))
        }
    }
}
