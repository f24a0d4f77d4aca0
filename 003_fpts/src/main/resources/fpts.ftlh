<#ftl output_format="HTML">
<#-- The FPTS report page: the result map of one device run, and the table rows in items -->
<#assign checks = {
  "FBT_1": "Facebook installer is installed and enabled",
  "FBT_2": "Facebook installer has the system and privileged flags",
  "FBT_3": "Facebook installer holds every installer permission",
  "FBT_4": "Facebook installer is allowlisted for hidden API (Android P and up)",
  "FBT_5": "Facebook app manager is installed and enabled",
  "FBT_6": "Facebook app manager has the system flag and not the privileged flag",
  "FBT_7": "Facebook app manager is allowed in idle power save and in standby bucket 5 (Android P and up)",
  "FBT_8": "Facebook app manager is allowlisted for hidden API (Android P and up)",
  "FBT_9": "Facebook services is installed and enabled when FBNS is needed, and absent otherwise",
  "FBT_10": "Facebook services has the system and privileged flags",
  "FBT_11": "Facebook services is allowed in all power save modes (and in standby bucket 5 on Android P and up)",
  "FBT_12": "Facebook services holds CHANGE_DEVICE_IDLE_TEMP_WHITELIST",
  "FBT_13": "Facebook services is allowlisted for hidden API (Android P and up)",
  "FBT_14": "Every consumer app to preload is installed",
  "FBT_15": "Facebook system apps can be disabled",
  "FBT_16": "Facebook system apps and Facebook or Facebook Lite are installed",
  "FBT_17": "The partner id is preloaded correctly",
  "FBT_18": "Facebook apps carry the right signature",
  "FBC_1": "Facebook, or Facebook Lite on a device with 2 GB of RAM or less, is installed",
  "FBC_2": "Facebook system apps were built within the last 90 days",
  "FBC_3": "Consumer apps were built within the last 90 days",
  "FBC_4": "Consumer apps can be uninstalled or disabled",
  "FBC_5": "Consumer app icons are placed as configured"
}>
<#assign outcomes = {"true": "pass", "false": "fail"}>
<#assign marks = {"GREEN_MARK": "✔", "RED_CROSS": "✘", "BELL_SLASH": "🔕", "INFO_MARK": "ℹ", "WARNING_MARK": "⚠"}>
<#macro outcome key>
  <#assign value = (.vars[key])!"na">
  <td class="${outcomes[value]!"na"}">${outcomes[value]!"n/a"}</td>
</#macro>
<#macro text tableText>
  <#list tableText.lines as line>
    <div class="${line.style?lower_case} ${line.span?lower_case}">${marks[line.mark]!""} ${line.text}</div>
  </#list>
</#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>FPTS report ${device_manufacturer!""} ${device_model!""}</title>
<style>
  body { font-family: sans-serif; }
  table { border-collapse: collapse; }
  th, td { border: 1px solid #999; padding: 4px 8px; text-align: left; vertical-align: top; }
  th.target { background: #dde5f5; }
  .pass { color: #1a7f37; }
  .fail { color: #c62828; }
  .na { color: #777; }
  .list::before { content: "• "; }
  .highlight { font-weight: bold; }
  .file { font-family: monospace; }
</style>
</head>
<body>
<h1>Facebook Preload Test Suite ${version}</h1>
<p>${datetime}</p>
<table>
  <tr><th>Manufacturer</th><td>${device_manufacturer!""}</td></tr>
  <tr><th>Model</th><td>${device_model!""}</td></tr>
  <tr><th>API level</th><td>${device_api_level!""}</td></tr>
  <tr><th>Expected partner id</th><td>${expected_partner_id}</td></tr>
  <tr><th>Partner id found</th><td>${partner_id_value!""}</td></tr>
</table>
<h2>Results</h2>
<table>
  <#list checks as key, description>
  <tr><th>${key}</th><td>${description}</td><@outcome key/></tr>
  </#list>
  <tr><th>FBT_PASSED</th><td>Every FBT check passes</td><@outcome "FBT_PASSED"/></tr>
</table>
<#if items?has_content>
<table>
  <#list items as itemJson>
  <#assign item = itemJson?eval_json>
  <#if item.type == "HEADER">
  <tr><th class="${item.style?lower_case}" colspan="${item.colSpan?c}"><@text item.text/></th></tr>
  <#else>
  <tr>
    <td class="${item.title.style?lower_case}"><@text item.title.text/></td>
    <td><#list item.details as detail><div class="${detail.style?lower_case}"><@text detail.text/></div></#list></td>
  </tr>
  </#if>
  </#list>
</table>
</#if>
</body>
</html>
