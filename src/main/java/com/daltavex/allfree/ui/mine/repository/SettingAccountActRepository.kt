/*
 * An empty repository that inherits everything from BaseRepository.
 */
package com.daltavex.allfree.ui.mine.repository

import com.daltavex.allfree.base.BaseRepository

class SettingAccountActRepository:BaseRepository()
