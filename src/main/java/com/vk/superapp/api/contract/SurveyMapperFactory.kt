/*
 * Supplies a new SurveyMapper on each invocation through a singleton factory function.
 */
package com.vk.superapp.api.contract

import com.vk.superapp.api.contract.mappers.SurveyMapper

/**
 * Фабрика создания экземпляра [SurveyMapper]
 */
internal object SurveyMapperFactory : () -> SurveyMapper {
    override fun invoke(): SurveyMapper {
        return SurveyMapper()
    }
}
