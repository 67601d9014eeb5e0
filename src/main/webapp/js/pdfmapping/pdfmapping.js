// Form field mapping tool, run by the PDF viewer when the template opens (document-level script).
// PDFMapTool puts before it g_formFields (field names), g_dataFields (data element names),
// g_dataValues (element -> first sample value), g_fieldMap (field -> element) and g_submitURL;
// PDFMappingServlet puts the g_*_string texts. The user maps fields in a dialog; Submit posts
// "map" as "field=element" lines to g_submitURL.

var g_preview = false;
var g_doc = this;

// Names that can not stand as a key of a "field=element" line or match a data element.
function pm_invalidFields()
{
  var bad = [];
  for (var i = 0; i < g_formFields.length; i++)
    if (!/^[A-Za-z_][\w.\-]*$/.test(g_formFields[i]))
      bad.push(g_formFields[i]);
  return bad;
}

// Shows in each text field its mapped element, or in preview the sample value of that element.
function pm_fill()
{
  for (var i = 0; i < g_formFields.length; i++)
  {
    var f = g_doc.getField(g_formFields[i]);
    if (f == null || f.type != "text")
      continue;
    var m = g_fieldMap[g_formFields[i]];
    f.value = m == null ? "" : (g_preview ? (g_dataValues[m] || "") : m);
    f.readonly = g_preview;
  }
}

function pm_submit()
{
  var lines = [];
  for (var f in g_fieldMap)
    lines.push(f + "=" + g_fieldMap[f]);
  g_doc.submitForm({cURL: g_submitURL + "&map=" + encodeURIComponent(lines.join("\n")),
                   cSubmitAs: "HTML", aFields: []});
}

// Opens the mapping dialog; returns the button pressed and the chosen field and element indexes.
function pm_dialog()
{
  var flds = {}, elms = {}, chosen = {button: "cancel", field: -1, data: -1};
  for (var i = 0; i < g_formFields.length; i++)
  {
    var m = g_fieldMap[g_formFields[i]];
    flds[g_formFields[i] + (m == null ? "" : " = " + m)] = -(i + 1);
  }
  for (var j = 0; j < g_dataFields.length; j++)
    elms[g_dataFields[j]] = -(j + 1);
  function pick(list)
  {
    for (var k in list)
      if (list[k] > 0)
        return list[k] - 1;
    return -1;
  }
  function press(dialog, id)
  {
    var v = dialog.store();
    chosen.field = pick(v["flds"]);
    chosen.data = pick(v["elms"]);
    chosen.button = id;
    dialog.end(id);
  }
  app.execDialog({
    initialize: function(dialog) { dialog.load({flds: flds, elms: elms}); },
    sele: function(dialog) { press(dialog, "sele"); },
    unse: function(dialog) { press(dialog, "unse"); },
    prev: function(dialog) { press(dialog, "prev"); },
    subm: function(dialog) { press(dialog, "subm"); },
    cncl: function(dialog) { dialog.end("cancel"); },
    description: {
      name: g_formFieldMapping_string,
      elements: [
        {type: "view", align_children: "align_row", elements: [
          {type: "view", elements: [
            {type: "static_text", name: g_fields_string},
            {type: "list_box", item_id: "flds", width: 260, height: 300}]},
          {type: "view", elements: [
            {type: "static_text", name: " "},
            {type: "list_box", item_id: "elms", width: 220, height: 300}]}]},
        {type: "view", align_children: "align_row", elements: [
          {type: "button", item_id: "sele", name: g_select_string},
          {type: "button", item_id: "unse", name: g_unselect_string},
          {type: "button", item_id: "prev",
           name: g_preview ? g_closePreview_string : g_showPreview_string},
          {type: "button", item_id: "subm", name: g_submitForm_string},
          {type: "button", item_id: "cncl", name: g_cancel_string}]}]
    }
  });
  return chosen;
}

function pm_start()
{
  var bad = pm_invalidFields();
  if (bad.length > 0)
  {
    for (var i = 0; i < bad.length; i++)
    {
      var f = g_doc.getField(bad[i]);
      if (f != null)
        f.fillColor = color.red;
    }
    app.alert(g_invalidFieldsWarning_string + "\n"
              + (bad.length == 1 ? g_invalidFieldName_string : g_invalidFieldNames_string)
                  .replace("{0}", bad.join(", ")) + "\n"
              + g_invalidFieldRetry_string);
    return;
  }
  pm_fill();
  for (;;)
  {
    var c = pm_dialog();
    if (c.button == "sele" || c.button == "unse")
    {
      if (g_preview)
        app.alert(g_noEditinPreview_string);
      else if (c.field < 0 || (c.button == "sele" && c.data < 0))
        app.alert(g_selectValidField_string);
      else if (c.button == "sele")
        g_fieldMap[g_formFields[c.field]] = g_dataFields[c.data];
      else
        delete g_fieldMap[g_formFields[c.field]];
    }
    else if (c.button == "prev")
      g_preview = !g_preview;
    else
    {
      if (c.button == "subm")
        pm_submit();
      return;
    }
    pm_fill();
  }
}

// after the page shows, behind the dialog
var g_start = app.setTimeOut("pm_start()", 500);
