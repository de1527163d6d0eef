/*
 * Looks up carrier names and locations for Chinese phone numbers with libphonenumber's offline
 * data. Numbers are read in the CN region or with country code 86. Carrier names are translated to
 * three Chinese operator names only when the device country is China.
 */
package com.melrivel.wallpager.call

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberToCarrierMapper
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder
import java.util.Locale

object PhoneNumberHelper {
    private val phoneNumberUtil = PhoneNumberUtil.getInstance()
    private val carrierMapper = PhoneNumberToCarrierMapper.getInstance()
    private val geocoder = PhoneNumberOfflineGeocoder.getInstance()  // 获取地理位置服务实例


    fun getCarrierName(phoneNumber: String): String {
        var number = Phonenumber.PhoneNumber()
        try {
            // If parsing fails, the trace is printed and the empty PhoneNumber is passed on to the
            // carrier lookup.
            number = phoneNumberUtil.parse(phoneNumber, "CN")
        } catch (e: NumberParseException) {
            e.printStackTrace()
        }

        // The English carrier name is looked up first. On a China-locale device the three known
        // names map to Chinese and anything else, including an empty name, becomes "未知". Other
        // locales get the English name unchanged.
        var carrierName = carrierMapper.getNameForNumber(number, Locale.ENGLISH)
        if (Locale.CHINA.country == Locale.getDefault().country) {
            when (carrierName) {
                "China Mobile" -> carrierName = "中国移动"
                "China Unicom" -> carrierName = "中国联通"
                "China Telecom" -> carrierName = "中国电信"

                else -> carrierName = "未知"
            }
        }
        return carrierName
    }
    // 判断电话号码位置
    fun getLocation(phoneNumber: String): String {
        val number = Phonenumber.PhoneNumber().apply {
            setCountryCode(86)  // 中国国家码
            // The input must be bare national digits such as "13800000000". A "+" or "-" makes
            // toLong throw, and that exception is not caught here.
            setNationalNumber(phoneNumber.toLong())
        }

        // 获取中文地理位置描述
        return geocoder.getDescriptionForNumber(number, Locale.CHINESE)
    }
}
