/*
 * Lists seven error kinds as plain enum constants, with no fields or behavior.
 */
package com.lordeza.emm.models

enum class TypeError {
    EMAIL,
    PASSWORD,
    CONFPASSWORD,
    NAME,
    TERMS,
    CODE,
    DEFAULT
}
