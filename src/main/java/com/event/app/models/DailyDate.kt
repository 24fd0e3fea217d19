/*
 * Groups a list of Schedule items under a title by passing both to ExpandableGroup.
 */
package com.event.app.models

class DailyDate(title: String, items: List<Schedule>):ExpandableGroup<Schedule>(title, items)
