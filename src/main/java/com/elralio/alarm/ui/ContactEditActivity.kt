/*
 * Edits the two emergency contacts kept in PreferenceManager: the fields are prefilled from stored
 * values, and saving trims the input, requires contact 1's name and phone, stores all four values
 * and copies both phone numbers into every stored alarm plan.
 */
package com.elralio.alarm.ui

import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.elralio.alarm.R
import com.elralio.alarm.data.PreferenceManager
import android.os.Bundle

/**
 * 紧急联系人编辑页面
 * 支持编辑两位联系人，每个包含姓名和手机号
 */
class ContactEditActivity : AppCompatActivity() {

	private lateinit var prefs: PreferenceManager

	private lateinit var etName1: EditText
	private lateinit var etPhone1: EditText
	private lateinit var etName2: EditText
	private lateinit var etPhone2: EditText

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_contact_edit)

		prefs = PreferenceManager(this)

		etName1 = findViewById(R.id.etContactName1)
		etPhone1 = findViewById(R.id.etContactPhone1)
		etName2 = findViewById(R.id.etContactName2)
		etPhone2 = findViewById(R.id.etContactPhone2)

		// 回填已有联系人
		etName1.setText(prefs.getEmergencyContact1Name())
		etPhone1.setText(prefs.getEmergencyContact1Phone())
		etName2.setText(prefs.getEmergencyContact2Name())
		etPhone2.setText(prefs.getEmergencyContact2Phone())

		findViewById<TextView>(R.id.btnCancel).setOnClickListener { finish() }
		findViewById<TextView>(R.id.btnSave).setOnClickListener { saveContacts() }
	}

	private fun saveContacts() {
		val name1 = etName1.text.toString().trim()
		val phone1 = etPhone1.text.toString().trim()
		val name2 = etName2.text.toString().trim()
		val phone2 = etPhone2.text.toString().trim()

		// 至少要有联系人1
		if (name1.isBlank() || phone1.isBlank()) {
			Toast.makeText(this, "请至少填写联系人1的姓名和手机号", Toast.LENGTH_SHORT).show()
			return
		}

		// Arguments go phones first, then names.
		prefs.saveEmergencyContacts(phone1, phone2, name1, name2)

		// 更新所有闹钟中关联的联系人
		val plans = prefs.getAlarmPlans()
		// Every plan is rewritten, even when its numbers already match; an empty second phone
		// clears phone2 in all plans.
		for (plan in plans) {
			val updated = plan.copy(
				phone1 = phone1,
				phone2 = phone2
			)
			prefs.updateAlarmPlan(updated)
		}

		Toast.makeText(this, "联系人已保存", Toast.LENGTH_SHORT).show()
		finish()
	}
}
