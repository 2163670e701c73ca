/*
 * Kodein type token that keeps the generic ReaderPagerFragViewModel type for lookups.
 */
package com.daltavex.allfree.ui.reader

import com.daltavex.allfree.ui.reader.viewmodel.ReaderPagerFragViewModel

import org.kodein.di.TypeReference

class ReaderPagerFragViewModelTypeRef : TypeReference<ReaderPagerFragViewModel>()
