package com.melrivel.wallpager.activity

import com.melrivel.wallpager.loginAndVip.model.PolicyInfoModel
import rxhttp.wrapper.parse.SimpleParser

/**
 * Subclass of SimpleParser fixed to PolicyInfoModel. loadPolicy passes an instance to the policy request.
 */
class PolicyInfoParser : SimpleParser<PolicyInfoModel>()
