/*
 * Checks that ContactEditActivity refuses to save without contact one, and shows a toast instead.
 * Once both contacts are filled in, it stores them and copies the two phone numbers into every
 * saved alarm plan before finishing.
 */
package com.elralio.alarm

import android.widget.EditText
import android.widget.TextView
import com.elralio.alarm.data.PreferenceManager
import com.elralio.alarm.model.AlarmPlan
import com.elralio.alarm.ui.ContactEditActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ContactEditTest {
    /**
     * Reads the same preference storage that the activity writes to.
     */
    private val prefs = PreferenceManager(RuntimeEnvironment.getApplication())

    @Test
    fun contactOneIsRequiredThenNumbersGoIntoEveryPlan() {
        // Plan 1 starts with an old number and plan 2 with none, and both must end up with the new
        // numbers.
        prefs.addAlarmPlan(AlarmPlan(id = 1, phone1 = "old"))
        prefs.addAlarmPlan(AlarmPlan(id = 2))
        val activity = Robolectric.buildActivity(ContactEditActivity::class.java).setup().get()

        // Saving with empty fields only shows the toast and stores no phone number.
        activity.findViewById<TextView>(R.id.btnSave).performClick()
        assertEquals("请至少填写联系人1的姓名和手机号", ShadowToast.getTextOfLatestToast())
        assertEquals("", prefs.getEmergencyContact1Phone())

        activity.findViewById<EditText>(R.id.etContactName1).setText("妈妈")
        activity.findViewById<EditText>(R.id.etContactPhone1).setText("13800000001")
        activity.findViewById<EditText>(R.id.etContactName2).setText("爸爸")
        activity.findViewById<EditText>(R.id.etContactPhone2).setText("13800000002")
        activity.findViewById<TextView>(R.id.btnSave).performClick()

        assertEquals("妈妈", prefs.getEmergencyContact1Name())
        assertEquals("13800000002", prefs.getEmergencyContact2Phone())
        // Every plan, including the one that had an old number, now carries both new numbers.
        assertTrue(prefs.getAlarmPlans().all { it.phone1 == "13800000001" && it.phone2 == "13800000002" })
        assertTrue(activity.isFinishing)
    }
}
