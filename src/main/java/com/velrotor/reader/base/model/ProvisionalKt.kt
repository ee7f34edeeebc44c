/*
 * Data model of a catalog answer: a mutable list of catalog items, each with cover, title, date,
 * teasers, optional top story and section names.
 */
package com.velrotor.reader.base.model

import java.io.Serializable

/**
 * One answer of the catalog server: its catalogs ("provisionals"), newest first.
 */
class ProvisionalKt(val provisionalItems: MutableList<ProvisionalItem>) {

    /**
     * One catalog of a title. Two items are equal when they are the same catalog (the same id).
     */
    class ProvisionalItem(
            val id: String,
            val title: String,
            val publicationDate: String,
            val coverImageUrl: String,
            val topStory: Teaser?,
            val teasers: List<Teaser>,
            val sections: List<String>
    ) : Serializable {
        /**
         * Only the id counts, so a list can find or drop a catalog even when its other fields
         * differ; hashCode follows the id to keep the equals contract.
         */
        override fun equals(other: Any?) = other is ProvisionalItem && other.id == id

        override fun hashCode() = id.hashCode()
    }
}
