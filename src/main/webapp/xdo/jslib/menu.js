/* Folder and report lists: the item menus holding the delete, copy and rename links. */

/** Shows the delete link of one item (id given); any click elsewhere hides it again. */
function showDeleteLink(id, e) {
  hideDeleteLinks();
  var el = document.getElementById(id);
  if (el) el.style.display = "inline";
  if (e) e.cancelBubble = true;
  if (e && e.stopPropagation) e.stopPropagation();
  return false;
}

/** document.onclick handler: hides every shown delete link. */
function hideDeleteLinks() {
  var spans = document.getElementsByTagName("span");
  for (var i = 0; i < spans.length; i++)
    if (spans[i].className == "xdoDelete") spans[i].style.display = "none";
}

/** Deletes a report or folder through the resource servlet (which decodes f once more), then shows the folder again. */
function deleteItem(ctx, path, folder, question) {
  if (!confirm(question)) return false;
  xdoRequest(ctx + "/servlet/resource?cmd=del&f=" + xdoArg(path), function (status) {
    if (status != 200) alert(xdoMsg("DELETE_FAILED", "The item could not be deleted."));
    window.location.href = ctx + "/servlet/report?f=" + encodeURIComponent(folder);
  });
  return false;
}

/** Copies a report or folder into the folder asked for (cmd "copy"), or renames it to the name asked
    for (cmd "rename"), through the resource servlet; then shows the folder it is in. */
function copyItem(cmd, ctx, path, folder, question, value) {
  var to = prompt(question, value);
  if (to == null || to == "") return false;
  xdoRequest(ctx + "/servlet/resource?cmd=" + cmd + "&f=" + xdoArg(path)
             + "&to=" + xdoArg(to), function (status) {
    if (status != 200) alert(xdoMsg("COPY_RENAME_FAILED", "The item could not be copied or renamed."));
    window.location.href = ctx + "/servlet/report?f=" + encodeURIComponent(cmd == "copy" && status == 200 ? to : folder);
  });
  return false;
}
