/* Base of the list-of-values search window's scripts: the xdo namespace and a request helper. */

if (window.xdo == null) xdo = {};

/** GET url and hand the response text to callback(status, text). */
xdo.get = function (url, callback) {
  var req = new XMLHttpRequest();
  req.onreadystatechange = function () {
    if (req.readyState == 4 && callback) callback(req.status, req.responseText);
  };
  req.open("GET", url, true);
  req.send(null);
  return req;
};

/** Value of a query-string parameter of this page. */
xdo.param = function (name) {
  var m = new RegExp("[?&]" + name + "=([^&]*)").exec(window.location.search);
  return m ? decodeURIComponent(m[1].replace(/\+/g, " ")) : null;
};
