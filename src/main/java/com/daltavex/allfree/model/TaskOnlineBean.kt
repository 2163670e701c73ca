/*
 * Pairs a required Share and Video; neither has a default value.
 */
package com.daltavex.allfree.model

data class TaskOnlineBean (
     var share: Share,
     var video: Video)
