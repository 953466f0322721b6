/*
 * Parameters for users.get, whose reply is parsed into User; user_ids and fields are sent
 * comma-joined.
 */
package com.sytatro.vkapi.classes.MethodParams;

import com.sytatro.vkapi.classes.MethodResponse.User;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class Users {
	public static class get extends RequestParams {
		public static final String NAMECASE_NOM = "nom"; //Именительный падеж. (Используется по умолчанию.)
		public static final String NAMECASE_GEN = "gen"; //Родительный падеж
		public static final String NAMECASE_DAT = "dat"; //Датальный падеж
		public static final String NAMECASE_ACC = "acc"; //Винительный падеж
		public static final String NAMECASE_INS = "ins"; //Творительный падеж
		public static final String NAMECASE_ABL = "abl"; //Предложный падеж
		
		public CollectionParams<String> user_ids = null;
		public CollectionParams<String> fields = null;
		/**
		 * Defaults to "nom", so name_case=nom is sent even when the caller sets nothing; setting
		 * it to null drops it.
		 */
		public String name_case = NAMECASE_NOM;
	
		@Override
		public String getMethodName() {
			return "users.get";
		}
		
		@Override
		public Class getEntityClass() {
			return User.class;
		}
	}
}
