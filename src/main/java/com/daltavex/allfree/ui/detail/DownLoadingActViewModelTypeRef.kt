/*
 * Kodein TypeReference subclass that captures DownLoadingActViewModel as a generic type token.
 */
package com.daltavex.allfree.ui.detail

import com.daltavex.allfree.ui.detail.viewmodel.DownLoadingActViewModel

import org.kodein.di.TypeReference

class DownLoadingActViewModelTypeRef: TypeReference<DownLoadingActViewModel>()
