/*
 * Gson-mapped book names split into the two testaments, read from the keys OldTestament and
 * NewTestament.
 */
package com.belvovo.mainbible.core

import com.google.gson.annotations.SerializedName

data class Books(
    @SerializedName("OldTestament") var oldTestament: List<String>,
    @SerializedName("NewTestament") var newTestament: List<String>
)
