package com.vk.superapp.api.dto.app

/** A photo in several sizes: the same thing as [WebImage]. */
typealias WebPhoto = WebImage
