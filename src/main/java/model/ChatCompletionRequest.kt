/*
 * Holds a model name and an ordered list of messages, which as a data class compare and copy by
 * value.
 */
package model

data class ChatCompletionRequest(val model: String, val messages: List<Message>)
