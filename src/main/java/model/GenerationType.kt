/*
 * Two generation kinds, with TEXT_TO_IMAGE at ordinal 0 and IMAGE_TO_IMAGE at ordinal 1.
 */
package model

enum class GenerationType { TEXT_TO_IMAGE, IMAGE_TO_IMAGE }
