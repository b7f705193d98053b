/*
 * Holds a list of choices that may be null, so a reader must check it before indexing.
 */
package model

data class ChatCompletionResponse(val choices: List<Choice>?)
