// The web alarm console's script.
var ac = {
  timers: {},

  // the header checkbox ticks or clears every row's checkbox
  selectAll: function(event) {
    var box = event.target || event.srcElement;
    var boxes = box.closest('table').querySelectorAll('input[type=checkbox]');
    for (var i = 0; i < boxes.length; i++) boxes[i].checked = box.checked;
  },

  // runs the invoke code once after the minutes; the refreshed table arms it again
  startAutoRefresh: function(scope, minutes, invokeCode) {
    ac.stopAutoRefresh(scope);
    ac.timers[scope] = setTimeout(function() { eval(invokeCode); }, minutes * 60000);
  },

  stopAutoRefresh: function(scope) {
    if (ac.timers[scope]) clearTimeout(ac.timers[scope]);
    delete ac.timers[scope];
  }
};
