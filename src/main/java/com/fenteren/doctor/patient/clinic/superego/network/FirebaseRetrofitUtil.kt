/*
 * Declares an empty singleton object with no members or behavior.
 */
package com.fenteren.doctor.patient.clinic.superego.network

object FirebaseRetrofitUtil
