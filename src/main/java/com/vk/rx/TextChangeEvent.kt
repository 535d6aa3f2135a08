package com.vk.rx

/** The text of a field after an edit. */
class TextChangeEvent(val text: CharSequence)
