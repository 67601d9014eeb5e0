/* What the list-of-values window needs to know of the browser: the key code of an event. */

if (window.xdo == null) xdo = {};

xdo.Browser = {
  keyCode: function (e) {
    e = e || window.event;
    return e.keyCode || e.which;
  }
};
