/*
 * Selects which Gson accessor convertJsonToAny uses to read a member.
 */
package com.dalmeza.model

enum class DataType {
    INT, STRING, DOUBLE, BOOLEAN
}
