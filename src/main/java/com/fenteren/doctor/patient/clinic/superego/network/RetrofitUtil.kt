/*
 * Declares an empty singleton object that holds no state or methods.
 */
package com.fenteren.doctor.patient.clinic.superego.network

object RetrofitUtil
