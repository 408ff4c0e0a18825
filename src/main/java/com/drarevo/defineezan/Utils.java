/*
 * Holds app-wide values as public static fields: the server endpoints for prayer times, prayers,
 * media, groups, tasks, reports and push registration, plus a nearby-places endpoint and its key.
 * Other classes read them directly, as GPS does with post_url.
 */
package com.drarevo.defineezan;

public class Utils {
	
	/**
	 * Mutable shared index that any class can read or overwrite; it is not set here.
	 */
	public static int posi; 
	
	/**
	 * None of these fields is final, so any class can reassign them at run time and every later
	 * reader sees the new value.
	 */
	public static String SENDER_ID="YOUR_SENDER_ID";
	/**
	 * GPS.async_post sends sehir_id and diyanet_sehir_id here and expects code, data and per-day
	 * time fields back.
	 */
	public static String post_url="http://prayer-api.example/restapi/app/time_new";
	public static String get_ortak_dua="http://prayer-api.example/restapi/app/get_ortak_dua";
	public static String ezan_sesleri_url="http://prayer-api.example/restapi/app/list_ezan_sesleri";
	public static String ezan_videolari_url="http://prayer-api.example/restapi/app/list_videos";
	public static String kutuphane_url="http://prayer-api.example/restapi/app/list_books";
	public static String ezan_sesli_dualar_url = "http://prayer-api.example/restapi/app/list_sesli_dualar";
	public static String person_add_url="http://prayer-api.example/restapi/app/add_person";
	public static String group_list_url="http://prayer-api.example/restapi/app/group_list";
	public static String group_join_url="http://prayer-api.example/restapi/app/group_join";
	public static String duyuru_list_url="http://prayer-api.example/restapi/app/get_duyurular";
	public static String duyuru_count_url="http://prayer-api.example/restapi/app/get_duyuru_count";
	public static String group_person_task_list="http://prayer-api.example/restapi/app/group_person_task_list";
	public static String group_task_list="http://prayer-api.example/restapi/app/task_list";
	public static String create_group_url="http://prayer-api.example/restapi/app/android";
	public static String rapor_edit_url="http://prayer-api.example/restapi/app/android_json";
	public static String person_task_report_url="http://prayer-api.example/restapi/app/person_task_report";
	public static String gruptan_cik_url="http://prayer-api.example/restapi/app/group_exit";
	public static String admin_grup_delete_url="http://prayer-api.example/restapi/app/admin_group_delete";
	public static String admin_grup_person_exit="http://prayer-api.example/restapi/app/admin_group_exit";
	public static String register_push_service="http://prayer-api.example/restapi/app/device_v01";
	public static String push_to_get_rapor="http://prayer-api.example/restapi/app/monthly_report";
	public static String push_to_log_in_out="http://prayer-api.example/restapi/app/logout_v01";
	/**
	 * nearest_mosques_url points to a nearby-search endpoint, and places_key is the key string
	 * kept alongside it.
	 */
	public static String nearest_mosques_url="http://maps.googleapis.com/maps/api/place/nearbysearch/json";
	public static String places_key="YOUR_PLACES_KEY";

}
